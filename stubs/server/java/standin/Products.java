/*
 * Part of the stand-in server (stubs/): the interfaces of the products module — hot words, brands
 * of a type, product lists (sorted, paged, by brand, by finder conditions, by keyword), a
 * product's summary, parameters, quotes by city, shop prices, articles, pictures and comments,
 * the comparison of two products and the ultrabook search. Products are made from the types and
 * brands of products.json: each brand of a type has perBrand models.
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Products {

    static JSONObject data() throws Exception {
        return StandInServer.object("products.json");
    }

    static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    static JSONArray type(String sid) throws Exception {
        JSONArray types = data().getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONArray(i).getString(0).equals(sid)) {
                return types.getJSONArray(i);
            }
        }
        return null;
    }

    /** A product: type index * 1000 + brand * 20 + model number (1..perBrand). */
    static JSONObject product(long id) throws Exception {
        int typeIndex = (int) (id / 1000);
        int brand = (int) (id % 1000 / 20);
        int k = (int) (id % 20);
        JSONArray type = data().getJSONArray("types").getJSONArray(typeIndex - 1);
        JSONArray b = data().getJSONObject("brands").getJSONArray(String.valueOf(brand));
        return new JSONObject().put("id", id).put("shortName", b.getString(0) + " " + b.getString(1) + (k * 10))
                .put("typeId", type.getString(0)).put("typeName", type.getString(1)).put("brandId", String.valueOf(brand))
                .put("price", k * 400 + brand * 50).put("hotNew", k % 3 == 0 ? 1 : 0).put("heat", (k * 5 + brand) % 12)
                .put("date", k).put("is-ultrabook", type.getString(1).equals("笔记本") && k > 6 ? 1 : 0)
                .put("idxPic", BASE + "image/product-" + id + ".png").put("url", BASE + "product-summary/" + id)
                .put("items", new JSONArray().put("屏幕").put((3 + k % 4) + ".0英寸").put("重量").put((100 + k * 10) + "克"));
    }

    /** The products of a type (all types when null), of one brand when brand is given. */
    static List<JSONObject> products(String typeSid, String brand) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray types = data().getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            JSONArray type = types.getJSONArray(i);
            if (typeSid != null && !type.getString(0).equals(typeSid)) {
                continue;
            }
            JSONArray brands = type.getJSONArray(2);
            for (int j = 0; j < brands.length(); j++) {
                if (brand != null && !brands.getString(j).equals(brand)) {
                    continue;
                }
                for (int k = 1; k <= data().getInt("perBrand"); k++) {
                    all.add(product((i + 1) * 1000L + Integer.parseInt(brands.getString(j)) * 20 + k));
                }
            }
        }
        return all;
    }

    /** One page of the list in the order asked: 1 heat, 3 price down, 4 price up, 5 newest. */
    static StandInServer.Response list(List<JSONObject> products, StandInServer.Request r) throws Exception {
        final int order = r.intParam("orderId", r.intParam("order", 1));
        products.sort(Comparator.comparingInt((JSONObject p) -> {
            switch (order) {
            case 3: return -p.optInt("price");
            case 4: return p.optInt("price");
            case 5: return -p.optInt("date");
            default: return -p.optInt("heat");
            }
        }));
        return StandInServer.json(StandInServer.page(new JSONArray(products), r.intParam("pageNo", 1), r.intParam("pageSize", 10), "data"));
    }

    static List<JSONObject> named(List<JSONObject> products, String keyword) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : products) {
            if (p.optString("shortName").toLowerCase().contains(keyword.trim().toLowerCase())
                    || p.optString("typeName").contains(keyword.trim())) {
                found.add(p);
            }
        }
        return found;
    }

    static String page(String title, String body) {
        return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String params(JSONObject p) throws Exception {
        JSONArray items = p.getJSONArray("items");
        StringBuilder rows = new StringBuilder("<tr><td>类别</td><td>" + p.getString("typeName") + "</td></tr>");
        for (int i = 0; i + 1 < items.length(); i += 2) {
            rows.append("<tr><td>").append(items.getString(i)).append("</td><td>").append(items.getString(i + 1)).append("</td></tr>");
        }
        return rows.toString();
    }

    /** The conditions of the finder: brands of the type, price ranges; counts of the type's products. */
    static JSONObject criteria(String typeSid) throws Exception {
        List<JSONObject> products = products(typeSid, null);
        JSONArray brands = new JSONArray();
        JSONArray typeBrands = type(typeSid) == null ? new JSONArray() : type(typeSid).getJSONArray(2);
        for (int j = 0; j < typeBrands.length(); j++) {
            String id = typeBrands.getString(j);
            brands.put(new JSONObject().put("name", data().getJSONObject("brands").getJSONArray(id).getString(0)).put("value", id)
                    .put("criId", "b" + id).put("count", products(typeSid, id).size()));
        }
        JSONArray prices = new JSONArray();
        JSONArray ranges = data().getJSONArray("prices");
        for (int i = 0; i < ranges.length(); i++) {
            JSONArray range = ranges.getJSONArray(i);
            prices.put(new JSONObject().put("name", range.getString(1)).put("value", range.getString(0))
                    .put("criId", range.getString(0)).put("count", filter(products, new JSONObject().put("price", new JSONArray().put(range.getString(0)))).size()));
        }
        return new JSONObject().put("criterion", new JSONArray()
                .put(new JSONObject().put("name", "品牌").put("value", "brand").put("cris", brands))
                .put(new JSONObject().put("name", "价格").put("value", "price").put("cris", prices)));
    }

    /** The products that meet every condition: one of the chosen brands, in one of the chosen ranges. */
    static List<JSONObject> filter(List<JSONObject> products, JSONObject query) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray ranges = data().getJSONArray("prices");
        for (JSONObject p : products) {
            boolean ok = true;
            JSONArray brands = query.optJSONArray("brand");
            if (brands != null) {
                ok = strings(brands).contains("b" + p.getString("brandId"));
            }
            JSONArray prices = query.optJSONArray("price");
            if (ok && prices != null) {
                boolean in = false;
                for (int i = 0; i < ranges.length(); i++) {
                    JSONArray range = ranges.getJSONArray(i);
                    in |= strings(prices).contains(range.getString(0)) && p.getInt("price") >= range.getInt(2) && p.getInt("price") < range.getInt(3);
                }
                ok = in;
            }
            if (ok) {
                found.add(p);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static List<String[]> comments(String productId) {
        synchronized (StandInServer.STORE) {
            return (List<String[]>) StandInServer.STORE.computeIfAbsent("product-comments:" + productId, k -> new ArrayList<String[]>());
        }
    }

    static void register() {
        StandInServer.on("product-hotspot", r -> {
            JSONArray words = new JSONArray();
            for (String word : strings(data().getJSONArray("hot"))) {
                words.put(new JSONObject().put("name", word));
            }
            return StandInServer.json(new JSONObject().put("words", words));
        });
        // each top category's first brands, by the category's title
        StandInServer.on("product-brand-nametop", r -> {
            JSONObject top = new JSONObject();
            JSONArray types = data().getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONArray names = new JSONArray();
                for (String id : strings(types.getJSONArray(i).getJSONArray(2))) {
                    names.put(data().getJSONObject("brands").getJSONArray(id).getString(0));
                }
                top.put(types.getJSONArray(i).getString(1), names);
            }
            return StandInServer.json(top);
        });
        StandInServer.on("product-brand-list", r -> {
            JSONArray typeBrands = type(r.id()) == null ? new JSONArray() : type(r.id()).getJSONArray(2);
            JSONArray recommended = new JSONArray();
            JSONObject sections = new JSONObject();
            List<String> letters = new ArrayList<String>();
            for (String id : strings(typeBrands)) {
                JSONArray b = data().getJSONObject("brands").getJSONArray(id);
                if (strings(data().getJSONArray("recommend")).contains(id)) {
                    recommended.put(new JSONObject().put("id", id).put("name", b.getString(0)).put("logo", BASE + "image/brand-" + id + ".png"));
                }
                if (!sections.has(b.getString(1))) {
                    sections.put(b.getString(1), new JSONArray());
                    letters.add(b.getString(1));
                }
                sections.getJSONArray(b.getString(1)).put(new JSONObject().put("id", id).put("name", b.getString(0)).put("letter", b.getString(1)));
            }
            java.util.Collections.sort(letters);
            JSONArray list = new JSONArray();
            for (String letter : letters) {
                list.put(new JSONObject().put("index", letter).put("brands", sections.getJSONArray(letter)));
            }
            return StandInServer.json(new JSONObject().put("partition", new JSONObject()
                    .put("recommondBrands", new JSONObject().put("index", "推荐").put("brands", recommended))
                    .put("totalBrands", new JSONObject().put("sections", list))));
        });
        StandInServer.on("product-list-json", r -> list(products(r.id(), r.param("brandId", null)), r));
        StandInServer.on("product-choose-option-json", r -> StandInServer.json(criteria(r.id())));
        StandInServer.on("product-choose-search", r -> list(filter(products(r.id(), null), new JSONObject(r.param("queryJson", "{}"))), r));
        StandInServer.on("product-search-type", r -> {
            String kw = r.param("kw", "");
            JSONArray types = new JSONArray();
            int total = 0;
            JSONArray all = data().getJSONArray("types");
            for (int i = 0; i < all.length(); i++) {
                JSONArray type = all.getJSONArray(i);
                int num = named(products(type.getString(0), null), kw).size();
                if (num > 0) {
                    types.put(new JSONObject().put("name", type.getString(1)).put("num", num).put("sid", type.getString(0)));
                    total += num;
                }
            }
            return StandInServer.json(new JSONObject().put("kw", kw).put("total", total).put("types", types));
        });
        StandInServer.on("product-search-result", r -> list(named(products(r.param("typeId", null), null), r.param("q", "")), r));
        StandInServer.on("product-ultrabook_search", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject p : named(products("24", null), r.param("keyword", ""))) {
                if (p.getInt("is-ultrabook") == 1) {
                    found.add(p);
                }
            }
            return list(found, r);
        });
        StandInServer.on("product-summary", r -> {
            JSONObject p = product(Long.parseLong(r.id()));
            if ("json".equals(r.param("fmt", ""))) {
                return StandInServer.json(new JSONObject().put("head", p));
            }
            return StandInServer.html(page(p.getString("shortName"), "<p>参考价：￥" + p.getInt("price") + "</p><table>" + params(p)
                    + "</table><p><a href='pcaction://webview_bbs/" + (100 + p.getInt("brandId")) + "'>进入论坛</a></p>"));
        });
        StandInServer.on("product-paramer", r -> {
            JSONObject p = product(Long.parseLong(r.id()));
            return StandInServer.html(page(p.getString("shortName") + " 参数", "<table>" + params(p) + "</table>"));
        });
        // the cities with quotes; a city's shops and prices
        StandInServer.on("product-quote", r -> {
            JSONArray cities = data().getJSONArray("cities");
            if ("true".equals(r.param("area", ""))) {
                return StandInServer.json(new JSONObject().put("select", cities));
            }
            JSONObject p = product(Long.parseLong(r.id()));
            String area = r.param("areaId", "0");
            String city = "全国";
            for (int i = 0; i + 1 < cities.length(); i += 2) {
                if (cities.getString(i).equals(area)) {
                    city = cities.getString(i + 1);
                }
            }
            StringBuilder rows = new StringBuilder();
            JSONArray shops = data().getJSONArray("shops");
            for (int i = 0; i < shops.length(); i++) {
                rows.append("<li>").append(city).append(shops.getString(i)).append(" ￥")
                        .append(p.getInt("price") - Integer.parseInt(area) * 20 - i * 10)
                        .append(" <a href='pcaction://webview_tel/020-8888000").append(i).append("'>电话</a></li>");
            }
            return StandInServer.html(page(p.getString("shortName") + " " + city + "报价", "<ul>" + rows + "</ul>"));
        });
        StandInServer.on("product-comparePrice", r -> {
            JSONObject p = product(Long.parseLong(r.id()));
            return StandInServer.html(page(p.getString("shortName") + " 网购比价", "<ul><li>商城甲 ￥" + (p.getInt("price") - 30)
                    + "</li><li>商城乙 ￥" + (p.getInt("price") - 15) + "</li></ul>"));
        });
        StandInServer.on("product-article-info", r -> {
            JSONObject p = product(Long.parseLong(r.id()));
            JSONArray articles = new JSONArray();
            String[] kinds = {"评测", "行情", "导购"};
            for (int i = 0; i < kinds.length; i++) {
                articles.put(new JSONObject().put("id", String.valueOf(6001 + i)).put("channel", "6").put("image", BASE + "image/article-" + i + ".png")
                        .put("title", p.getString("shortName") + " " + kinds[i]));
            }
            return StandInServer.json(new JSONObject().put("total", articles.length()).put("pageCount", 1).put("pageNo", 1)
                    .put("pageSize", 20).put("productId", r.id()).put("articleList", articles));
        });
        StandInServer.on("product-picture-json", r -> {
            // the car screens put the query after a slash: .../&serialGroupId=..&typeId=..
            java.util.Map<String, String> query = new java.util.HashMap<String, String>(r.params);
            if (r.rest.startsWith("/&")) {
                StandInServer.parseQuery(r.rest.substring(2), query);
            }
            String id = query.containsKey("modelId") ? query.get("modelId") : query.getOrDefault("serialGroupId", "0");
            JSONArray pictures = new JSONArray();
            for (int k = 1; k <= 5; k++) {
                pictures.put(new JSONObject().put("smallPath", BASE + "image/product-" + id + "-" + k + "-small.png")
                        .put("bigPath", BASE + "image/product-" + id + "-" + k + ".png"));
            }
            return StandInServer.json(new JSONObject().put("data", pictures));
        });
        StandInServer.on("product-comment", r -> {
            JSONObject p = product(Long.parseLong(r.id()));
            StringBuilder list = new StringBuilder();
            for (String[] c : comments(r.id())) {
                list.append("<li>").append(c[0]).append(" ").append(c[1]).append("分：").append(c[2]).append(" ").append(c[3]).append("</li>");
            }
            return StandInServer.html(page(p.getString("shortName") + " 点评", "<ul>" + list + "</ul><a href='pcaction://postComment/"
                    + r.id() + "'>发表点评</a>"));
        });
        // a session from passport-login posts under its account; without one as a guest
        StandInServer.on("product-post-comment", r -> {
            String user = Sites.sessionUser(r) == null ? "网友" : Sites.sessionUser(r);
            if (r.param("summary", "").trim().length() == 0) {
                return StandInServer.json(new JSONObject().put("stats", "error").put("msg", "内容不能为空"));
            }
            comments(r.param("productId", "")).add(new String[] {user, r.param("score", ""), r.param("title", ""), r.param("summary", "")});
            return StandInServer.json(new JSONObject().put("stats", "ok").put("msg", "点评成功"));
        });
        StandInServer.on("product-detail-compare", r -> {
            StringBuilder cells = new StringBuilder();
            for (String key : new String[] {"id1", "id2"}) {
                String id = r.param(key, "");
                cells.append("<td>").append(id.length() == 0 ? "未选择" : product(Long.parseLong(id)).getString("shortName") + "<table>"
                        + params(product(Long.parseLong(id))) + "</table>").append("</td>");
            }
            return StandInServer.html(page("参数对比", "<table><tr>" + cells + "</tr></table>"));
        });
        // the ultrabook page and the counters the ultrabook screens call
        StandInServer.on("ub", r -> StandInServer.html(page("什么是超极本", "<p>轻薄、长续航、快速启动。</p>")));
        StandInServer.on("adpuba", r -> {
            Sites.COUNTS.computeIfAbsent("adpuba-" + r.param("adid", ""), k -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet();
            return StandInServer.text(200, "ok");
        });
    }
}
