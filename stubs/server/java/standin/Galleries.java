/*
 * Part of the stand-in server (stubs/): the picture library — the albums of the two gallery
 * options and of the cover flow, and the photos of an album (full size and thumbnails): an album of
 * galleries.json has the photos named there, another (a car's or product's) photosPerAlbum.
 */
package standin;

import static standin.StandInServer.BASE;

import org.json.JSONArray;
import org.json.JSONObject;

class Galleries {

    static JSONObject data() throws Exception {
        return StandInServer.object("galleries.json");
    }

    static JSONObject groups(String list) throws Exception {
        JSONArray albums = data().getJSONArray(list);
        JSONArray groups = new JSONArray();
        for (int i = 0; i < albums.length(); i++) {
            JSONArray album = albums.getJSONArray(i);
            long id = album.getLong(0);
            groups.put(new JSONObject().put("id", String.valueOf(id)).put("name", album.getString(1))
                    .put("cover", BASE + "image/album-" + id + ".png").put("photoCount", photoNames(id).length())
                    .put("url", BASE + "piclib-albums/?id=" + id));
        }
        return new JSONObject().put("groups", groups);
    }

    /** The names of the album's photos. */
    static JSONArray photoNames(long album) throws Exception {
        for (String list : new String[] {"option1", "option2", "gallery"}) {
            JSONArray albums = data().getJSONArray(list);
            for (int i = 0; i < albums.length(); i++) {
                if (albums.getJSONArray(i).getLong(0) == album) {
                    return albums.getJSONArray(i).getJSONArray(2);
                }
            }
        }
        JSONArray names = new JSONArray();
        for (int k = 1; k <= data().getInt("photosPerAlbum"); k++) {
            names.put("图" + k);
        }
        return names;
    }

    static void register() {
        StandInServer.on("piclib-gallery-option1", r -> StandInServer.json(groups("option1")));
        StandInServer.on("piclib-gallery-option2", r -> StandInServer.json(groups("option2")));
        StandInServer.on("piclib-gallery", r -> StandInServer.json(groups("gallery")));
        StandInServer.on("piclib-albums", r -> {
            long album = Long.parseLong(r.param("id", r.param("modelId", "0")));
            JSONArray photos = new JSONArray();
            JSONArray names = photoNames(album);
            for (int k = 1; k <= names.length(); k++) {
                long id = album * 100 + k;
                photos.put(new JSONObject().put("id", String.valueOf(id)).put("name", names.getString(k - 1)).put("desc", "第" + k + "张")
                        .put("url", BASE + "image/photo-" + id + ".png").put("thumb", BASE + "image/thumb-" + id + ".png")
                        .put("thumbUrl", BASE + "image/thumb-" + id + ".png"));
            }
            return StandInServer.json(new JSONObject().put("photos", photos));
        });
    }
}
