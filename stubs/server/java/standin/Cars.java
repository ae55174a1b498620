/*
 * Part of the stand-in server (stubs/): the interfaces of the cars module — brands, price ranges,
 * a brand's manufacturers and series, series by price, a series' models, photos, articles,
 * quotation articles by city, owner reviews (posted ones listed back), a model's page and
 * parameters, price inquiry, dealers and their cities, the car finder and car search, the
 * comparison of two models. Models are made from the series of cars.json: each series has one
 * model per entry of "models", id 100000 + series id * 10 + number, priced up from the series'
 * base price. Interfaces the IT product catalogue shares are answered here when the request is
 * a car one (no product type, car ids or car fields).
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Cars {

    static JSONObject data() throws Exception {
        return StandInServer.object("cars.json");
    }

    static JSONArray brand(String id) throws Exception {
        JSONArray brands = data().getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            if (brands.getJSONArray(i).getString(0).equals(id)) {
                return brands.getJSONArray(i);
            }
        }
        return null;
    }

    static List<JSONArray> serials() throws Exception {
        List<JSONArray> list = new ArrayList<JSONArray>();
        JSONArray serials = data().getJSONArray("serials");
        for (int i = 0; i < serials.length(); i++) {
            list.add(serials.getJSONArray(i));
        }
        return list;
    }

    static JSONArray serial(String id) throws Exception {
        for (JSONArray s : serials()) {
            if (s.getString(0).equals(id)) {
                return s;
            }
        }
        return null;
    }

    static boolean isModel(String id) {
        return id.matches("1\\d{5}");
    }

    static JSONObject model(String id) throws Exception {
        long n = Long.parseLong(id);
        JSONArray s = serial(String.valueOf((n - 100000) / 10));
        int k = (int) (n % 10);
        int price = s.getInt(5) + (k - 1) * s.getInt(5) / 10;
        return new JSONObject().put("id", n).put("serialId", s.getString(0)).put("serialName", s.getString(3))
                .put("name", s.getString(3) + " 2012款 " + data().getJSONArray("models").getString(k - 1)).put("price", price)
                .put("priceRange", String.format("%.2f万", price / 10000.0)).put("displacement", k < 3 ? "1.4T" : k == 3 ? "1.8T" : "2.0T")
                .put("horsePower", 130 + k * 20).put("gearbox", k == 1 ? "手动" : "自动").put("kind", s.getString(4))
                .put("size", "4.6米").put("photo", BASE + "image/car-model-" + n + ".png").put("status", "在售");
    }

    static List<JSONObject> models(String serialId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONArray s : serials()) {
            if (serialId == null || s.getString(0).equals(serialId)) {
                for (int k = 1; k <= data().getJSONArray("models").length(); k++) {
                    list.add(model(String.valueOf(100000 + Long.parseLong(s.getString(0)) * 10 + k)));
                }
            }
        }
        return list;
    }

    static String priceRange(JSONArray s) throws Exception {
        List<JSONObject> models = models(s.getString(0));
        return models.get(0).getString("priceRange").replace("万", "") + "-" + models.get(models.size() - 1).getString("priceRange");
    }

    static JSONArray inquiries() {
        synchronized (StandInServer.STORE) {
            if (!StandInServer.STORE.containsKey("inquiries")) {
                StandInServer.STORE.put("inquiries", new JSONArray());
            }
            return (JSONArray) StandInServer.STORE.get("inquiries");
        }
    }

    static String city(String areaId) throws Exception {
        JSONArray cities = data().getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONArray(i).getString(0).equals(areaId)) {
                return cities.getJSONArray(i).getString(1);
            }
        }
        return "全国";
    }

    /** The cities with dealers, by letter. */
    static JSONObject cities() throws Exception {
        JSONObject byLetter = new JSONObject();
        JSONArray cities = data().getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONArray c = cities.getJSONArray(i);
            if (!byLetter.has(c.getString(2))) {
                byLetter.put(c.getString(2), new JSONArray());
            }
            byLetter.getJSONArray(c.getString(2)).put(new JSONObject().put("areaId", c.getString(0)).put("city", c.getString(1)));
        }
        return byLetter;
    }

    static JSONObject articles(String serialId, String kind, StandInServer.Request r) throws Exception {
        JSONArray s = serial(serialId);
        JSONArray all = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            all.put(new JSONObject().put("id", String.valueOf(2000 + i)).put("channel", "2").put("commentNum", String.valueOf(i * 3))
                    .put("image", BASE + "image/car-article-" + i + ".png").put("title", s.getString(3) + kind + "（" + i + "）"));
        }
        return StandInServer.page(all, r.intParam("pageNo", 1), r.intParam("pageSize", 10), "data");
    }

    @SuppressWarnings("unchecked")
    static List<String> reviews(String serialId) {
        synchronized (StandInServer.STORE) {
            return (List<String>) StandInServer.STORE.computeIfAbsent("car-reviews:" + serialId, k -> new ArrayList<String>());
        }
    }

    static String params(JSONObject m) throws Exception {
        return "<table><tr><td>排量</td><td>" + m.getString("displacement") + "</td></tr><tr><td>功率</td><td>" + m.getInt("horsePower")
                + "马力</td></tr><tr><td>变速箱</td><td>" + m.getString("gearbox") + "</td></tr><tr><td>级别</td><td>" + m.getString("kind") + "</td></tr></table>";
    }

    /** A page of car models or series in the asked order; "total" counts all. */
    static StandInServer.Response list(List<JSONObject> items, StandInServer.Request r) throws Exception {
        return StandInServer.json(StandInServer.page(new JSONArray(items), r.intParam("pageNo", 1), r.intParam("pageSize", 10), "data"));
    }

    /** Lets the IT catalogue's handler answer unless the request is a car one. */
    static void share(String name, java.util.function.Predicate<StandInServer.Request> isCar, StandInServer.Handler car) {
        StandInServer.Handler it = StandInServer.handler(name);
        StandInServer.on(name, r -> isCar.test(r) || it == null ? car.handle(r) : it.handle(r));
    }

    static void register() {
        share("product-list-json", r -> r.id().length() == 0, r -> StandInServer.json(new JSONObject(StandInServer.readData("../../../src/main/assets/product.config"))));
        StandInServer.on("product-price_list", r -> StandInServer.json(new JSONObject(StandInServer.readData("../../../src/main/assets/price.config"))));
        StandInServer.on("product-brand_inside-list", r -> {
            JSONArray b = brand(r.id());
            JSONArray manufacturers = new JSONArray();
            JSONObject byName = new JSONObject();
            for (JSONArray s : serials()) {
                if (!s.getString(1).equals(r.id())) {
                    continue;
                }
                if (!byName.has(s.getString(2))) {
                    JSONObject m = new JSONObject().put("brandName", b.getString(1)).put("name", s.getString(2)).put("serials", new JSONArray());
                    byName.put(s.getString(2), m);
                    manufacturers.put(m);
                }
                byName.getJSONObject(s.getString(2)).getJSONArray("serials").put(new JSONObject().put("id", s.getString(0))
                        .put("name", s.getString(3)).put("kind", s.getString(4)).put("priceRange", priceRange(s))
                        .put("photo", BASE + "image/car-serial-" + s.getString(0) + ".png").put("count", models(s.getString(0)).size()));
            }
            return StandInServer.json(new JSONObject().put("manufacturers", manufacturers));
        });
        StandInServer.on("product-serial-list-by-price", r -> {
            int min = r.intParam("minPrice", 0);
            int max = r.intParam("maxPrice", Integer.MAX_VALUE);
            JSONArray data = new JSONArray();
            JSONObject byName = new JSONObject();
            for (JSONArray s : serials()) {
                int low = models(s.getString(0)).get(0).getInt("price");
                if (low < min || low >= max) {
                    continue;
                }
                if (!byName.has(s.getString(2))) {
                    JSONObject m = new JSONObject().put("manufacturerName", s.getString(2)).put("letter", brand(s.getString(1)).getString(2))
                            .put("photo", BASE + "image/car-brand-" + s.getString(1) + ".png").put("serials", new JSONArray());
                    byName.put(s.getString(2), m);
                    data.put(m);
                }
                byName.getJSONObject(s.getString(2)).getJSONArray("serials").put(new JSONObject().put("id", s.getString(0))
                        .put("name", s.getString(3)).put("photo", BASE + "image/car-serial-" + s.getString(0) + ".png"));
            }
            return StandInServer.json(new JSONObject().put("data", data));
        });
        StandInServer.on("product-model-list", r -> {
            JSONArray s = serial(r.id());
            JSONArray models = new JSONArray();
            for (JSONObject m : models(r.id())) {
                models.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("name")).put("price", String.valueOf(m.getInt("price")))
                        .put("photo", m.getString("photo")).put("status", m.getString("status")));
            }
            return StandInServer.json(new JSONObject().put("brandId", Integer.parseInt(s.getString(1))).put("serialGroupName", s.getString(3))
                    .put("bbsId", "10" + s.getString(1)).put("photo", BASE + "image/car-serial-" + s.getString(0) + ".png").put("kind", s.getString(4))
                    .put("priceRange", priceRange(s)).put("modelTotal", String.valueOf(models.length())).put("advantage", "空间大，油耗低")
                    .put("disadvatage", "隔音一般").put("displacement", "1.4T-2.0T").put("brand", brand(s.getString(1)).getString(1))
                    .put("gearbox", "手动/自动").put("photoTotal", 6).put("structure", "三厢").put("data", models));
        });
        StandInServer.Handler photos = r -> {
            String id = r.param("serialId", r.param("modelId", ""));
            JSONArray types = new JSONArray();
            String[] names = {"外观", "内饰"};
            for (int t = 0; t < names.length; t++) {
                JSONArray list = new JSONArray();
                for (int k = 1; k <= 3; k++) {
                    list.put(new JSONObject().put("smallPhoto", BASE + "image/car-" + id + "-" + t + k + "-small.png")
                            .put("bigPhoto", BASE + "image/car-" + id + "-" + t + k + ".png"));
                }
                types.put(new JSONObject().put("typeId", t + 1).put("name", names[t]).put("total", "3").put("photos", list));
            }
            return StandInServer.json(new JSONObject().put("data", types));
        };
        StandInServer.on("product-serial-photo", photos);
        StandInServer.on("product-model-photo", photos);
        StandInServer.on("product-info-article", r -> StandInServer.json(articles(r.id(), "资讯", r)));
        StandInServer.on("product-article-list", r -> StandInServer.json(articles(r.id(), "文章", r)));
        StandInServer.on("product-quotation-article", r -> StandInServer.json(articles(r.id(), " " + city(r.param("areaId", "3")) + "行情", r)));
        StandInServer.on("product-koubei", r -> {
            JSONArray s = serial(r.id());
            StringBuilder list = new StringBuilder();
            for (String review : reviews(r.id())) {
                list.append("<li>").append(review).append("</li>");
            }
            return StandInServer.html(Products.page(s.getString(3) + " 口碑", "<ul>" + list + "</ul><a href='pcaction://postComment/"
                    + r.id() + "'>发表点评</a>"));
        });
        share("product-post-comment", r -> r.params.containsKey("serialId"), r -> {
            String user = Sites.sessionUser(r) == null ? "网友" : Sites.sessionUser(r);
            reviews(r.param("serialId", "")).add(user + " " + ("1".equals(r.param("evaluate", "")) ? "好评" : "差评") + "：" + r.param("content", ""));
            return StandInServer.json(new JSONObject().put("resultCode", 0).put("resultMessage", "发表成功"));
        });
        StandInServer.on("product-type-summary", r -> {
            JSONObject m = model(r.id());
            if ("json".equals(r.param("fmt", ""))) {
                return StandInServer.json(new JSONObject().put("modelName", m.getString("name")).put("logo", m.getString("photo"))
                        .put("bbsId", Long.parseLong("10" + serial(m.getString("serialId")).getString(1))));
            }
            String city = city(r.param("areaId", "1"));
            StringBuilder dealers = new StringBuilder();
            JSONArray names = data().getJSONArray("dealers");
            for (int i = 0; i < names.length(); i++) {
                dealers.append("<li>").append(city).append(names.getString(i)).append(" ￥").append(m.getInt("price") - i * 2000)
                        .append(" <a href='pcaction://webview_tel/010-6666000").append(i).append("'>电话</a></li>");
            }
            return StandInServer.html(Products.page(m.getString("name"), "<p>厂商指导价：" + m.getString("priceRange") + "</p><h2>" + city
                    + "经销商</h2><ul>" + dealers + "</ul>"));
        });
        StandInServer.on("product-type-parameter", r -> {
            JSONObject m = model(r.id());
            return StandInServer.html(Products.page(m.getString("name") + " 参数", params(m)));
        });
        StandInServer.on("product-query-price", r -> {
            StringBuilder cities = new StringBuilder();
            JSONArray all = data().getJSONArray("cities");
            for (int i = 0; i < all.length(); i++) {
                cities.append("<option value='").append(all.getJSONArray(i).getString(0)).append("'>").append(all.getJSONArray(i).getString(1)).append("</option>");
            }
            return StandInServer.html(Products.page("询价：" + r.param("modelName", ""), "<form method='post' action='" + BASE
                    + "ask-price'>姓名<input name='name'/>电话<input name='tel'/>城市<select name='areaId'>" + cities
                    + "</select><input type='hidden' name='modelId' value='" + r.param("modelId", "") + "'/><input type='submit' value='提交'/></form>"));
        });
        // the inquiries: a posted one is kept with its model and city once its name and phone are good; GET lists a model's
        StandInServer.on("ask-price", r -> {
            JSONArray kept = inquiries();
            if (!"POST".equals(r.method)) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < kept.length(); i++) {
                    if (kept.getJSONObject(i).getString("modelId").equals(r.param("modelId", ""))) {
                        list.put(kept.getJSONObject(i));
                    }
                }
                return StandInServer.json(new JSONObject().put("inquiries", list));
            }
            String name = r.param("name", "").trim();
            String tel = r.param("tel", "").replace(" ", "");
            String error = name.length() == 0 ? "请填写您的姓名" : !tel.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}") ? "请填写正确的电话号码" : null;
            if (error != null) {
                return StandInServer.html(Products.page("询价未提交", "<p>" + error + "</p>"));
            }
            JSONObject m = model(r.param("modelId", ""));
            String city = city(r.param("areaId", "1"));
            synchronized (StandInServer.STORE) {
                kept.put(new JSONObject().put("modelId", r.param("modelId", "")).put("areaId", r.param("areaId", "1")).put("city", city)
                        .put("name", name).put("tel", tel));
            }
            return StandInServer.html(Products.page("询价已提交", "<p>" + name + "，" + city + "的经销商会尽快联系您报价" + m.getString("name") + "。</p>"));
        });
        // the dealer host written in AutoApiService: /interface/iphone/dealer_page_list.jsp
        StandInServer.on("interface", r -> {
            String serialId = r.params.containsKey("modelId") ? model(r.param("modelId", "")).getString("serialId") : r.param("serialId", "");
            JSONArray s = serial(serialId);
            JSONArray all = new JSONArray();
            JSONArray cities = data().getJSONArray("cities");
            JSONArray names = data().getJSONArray("dealers");
            for (int c = 0; c < cities.length(); c++) {
                if (r.params.containsKey("areaId") && !cities.getJSONArray(c).getString(0).equals(r.param("areaId", ""))) {
                    continue; // the dealers of the city asked for
                }
                for (int i = 0; i < names.length(); i++) {
                    all.put(new JSONObject().put("dealerName", cities.getJSONArray(c).getString(1) + brand(s.getString(1)).getString(1) + names.getString(i))
                            .put("dealerArea", cities.getJSONArray(c).getString(1)).put("dealerAddress", "人民路" + (c * 10 + i + 1) + "号")
                            .put("dealerPhone", "0" + (c + 10) + "-8888" + c + i).put("dealerPrice", priceRange(s)).put("is4S", i == 1)
                            .put("dealerImg", BASE + "image/dealer-" + c + i + ".png"));
                }
            }
            JSONObject page = StandInServer.page(all, r.intParam("pageNo", 1), r.intParam("pageSize", 20), "rows");
            return StandInServer.json(page);
        });
        StandInServer.on("product-dealer-region", r -> StandInServer.json(cities()));
        share("product-quote", r -> r.id().length() == 0, r -> StandInServer.json(cities()));
        // the car finder's conditions and results; car search by keyword (series)
        share("product-choose-option-json", r -> r.id().length() == 0, r -> {
            JSONArray brands = new JSONArray();
            JSONArray all = data().getJSONArray("brands");
            for (int i = 0; i < all.length(); i++) {
                brands.put(new JSONObject().put("name", all.getJSONArray(i).getString(1)).put("value", all.getJSONArray(i).getString(0))
                        .put("criId", "b" + all.getJSONArray(i).getString(0)));
            }
            JSONArray prices = new JSONArray();
            JSONArray ranges = data().getJSONArray("prices");
            for (int i = 0; i < ranges.length(); i++) {
                prices.put(new JSONObject().put("name", ranges.getJSONArray(i).getString(1)).put("value", ranges.getJSONArray(i).getString(0))
                        .put("criId", "p" + ranges.getJSONArray(i).getString(0)));
            }
            return StandInServer.json(new JSONObject().put("criterion", new JSONArray()
                    .put(new JSONObject().put("name", "品牌").put("value", "brand").put("cris", brands))
                    .put(new JSONObject().put("name", "价格").put("value", "price").put("cris", prices))));
        });
        share("product-choose-search", r -> r.id().length() == 0, r -> {
            if (r.params.containsKey("keyword")) {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONArray s : serials()) {
                    if ((s.getString(3) + brand(s.getString(1)).getString(1)).toLowerCase().contains(r.param("keyword", "").toLowerCase())) {
                        found.add(new JSONObject().put("id", Integer.parseInt(s.getString(0))).put("name", s.getString(3))
                                .put("priceRange", priceRange(s)).put("kind", s.getString(4)).put("photo", BASE + "image/car-serial-" + s.getString(0) + ".png"));
                    }
                }
                return list(found, r);
            }
            JSONObject query = new JSONObject(r.param("queryJson", "{}"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : models(null)) {
                JSONArray s = serial(m.getString("serialId"));
                boolean ok = query.optJSONArray("brand") == null || Products.strings(query.getJSONArray("brand")).contains("b" + s.getString(1));
                if (ok && query.optJSONArray("price") != null) {
                    boolean in = false;
                    JSONArray ranges = data().getJSONArray("prices");
                    for (int i = 0; i < ranges.length(); i++) {
                        JSONArray range = ranges.getJSONArray(i);
                        in |= Products.strings(query.getJSONArray("price")).contains("p" + range.getString(0))
                                && m.getInt("price") >= range.getInt(2) && m.getInt("price") < range.getInt(3);
                    }
                    ok = in;
                }
                if (ok) {
                    found.add(m);
                }
            }
            return list(found, r);
        });
        share("product-detail-compare", r -> isModel(r.param("id1", "")) || isModel(r.param("id2", "")), r -> {
            StringBuilder cells = new StringBuilder();
            for (String key : new String[] {"id1", "id2"}) {
                String id = r.param(key, "");
                cells.append("<td>").append(id.length() == 0 ? "未选择" : model(id).getString("name") + params(model(id))).append("</td>");
            }
            return StandInServer.html(Products.page("车型对比", "<table><tr>" + cells + "</tr></table>"));
        });
        StandInServer.on("product-buy-car", r -> StandInServer.html(Products.page("购车方案", "<p>" + model(r.id()).getString("name") + "</p>")));
    }
}
