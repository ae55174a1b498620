/*
 * Converts gallery JSON replies into lists of Image objects. The outer class is a lazily created
 * singleton with no other members; the work is done in the nested abstract ImageHanlder. Each of
 * its three parse methods reads one array, builds an Image per element, and reports empty or bad
 * input through two abstract callbacks that a screen implements to show messages.
 */
package cn.com.fentara.android.browser.module.gallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryJsonParseService{
	private GalleryJsonParseService(){}
	public static final GalleryJsonParseService getJsonParseServiceInstance(){
		return SingleHolder.jsonService;
	}
	/**
	 * The holder class is loaded, and the instance created, only on the first
	 * getJsonParseServiceInstance call.
	 */
	private static class SingleHolder{
		private static final GalleryJsonParseService jsonService = new GalleryJsonParseService();
	}
	
    /**
     * 解析图库json数据的处理器
     * */
    public static abstract class ImageHanlder{
        /**
         * 解析瀑布流json数据
         * */
        public List<Image> parseWaterfallJson(JSONObject json){
            JSONArray jsonArray = null;
            List<Image> images = null;
            // Null input calls jsonIsNull and returns null, and an empty photos array does the
            // same.
            if(json == null){
            	jsonIsNull();
            	return images;
            }
            // A missing photos key makes getJSONArray throw; this parser only prints the trace and
            // returns null, without calling jsonException as the other two do.
            try {
    			jsonArray = json.getJSONArray("photos");
    			if(jsonArray != null && jsonArray.length() != 0){
    				images = new ArrayList<Image>();
    				for(int i = 0; i < jsonArray.length(); i++){
    					JSONObject jo = (JSONObject) jsonArray.opt(i);
    					Image image = new Image();
    					// id must be a decimal integer string; a missing id gives an empty string,
    					// and parseInt's NumberFormatException is not a JSONException, so it
    					// propagates to the caller.
    					int id =Integer.parseInt(jo.optString("id"));
    					String desc = jo.optString("desc");
    					String name = jo.optString("name");
    					// Waterfall entries carry thumb and thumbUrl, gallery entries carry url,
    					// and grid entries carry cover, photoCount and url.
    					String thumb = jo.optString("thumb");
    					String thumbUrl = jo.optString("thumbUrl");
    					image.setId(id);
    					image.setDesc(desc);
    					image.setName(name);
    					image.setThumb(thumb);
    					image.setThumbUrl(thumbUrl);
    					images.add(image);
    				}
    			}else{
    				jsonIsNull();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return images;
        }
        
        /**
         * 解析图集图片json数据
         * */
        public List<Image> parseGalleryJson(JSONObject json){
        	List<Image> photosInfos = null;
            JSONArray jsonArray = null;
            try {
            	if(json == null){
                	jsonIsNull();
                	return null;
                }
    			jsonArray =  json.getJSONArray("photos");
    			if(jsonArray != null && jsonArray.length() != 0){
    				photosInfos = new ArrayList<Image>();
    				for(int i = 0; i < jsonArray.length(); i++){
    					JSONObject jo = (JSONObject) jsonArray.opt(i);
    					Image photo = new Image();
    					int id =Integer.parseInt(jo.optString("id"));
    					String desc = jo.optString("desc");
    					String name = jo.optString("name");
    					String url = jo.optString("url");
    					photo.setId(id);
    					photo.setDesc(desc);
    					photo.setName(name);
    					photo.setUrl(url);
    					photosInfos.add(photo);
    				}
    				}else{
    					jsonIsNull();
    				}
    		} catch (JSONException e) {
    			// Any JSONException, such as a missing photos key, calls jsonException and returns
    			// null, discarding entries parsed so far.
    			jsonException();
    			e.printStackTrace();
    			return null;
    		}
            return photosInfos;
        }
        
        /**
         * 解析图集列表json数据
         * */
        public List<Image> parseGridJson(JSONObject json){
        	List<Image> imageInfos = null;
            JSONArray jsonArray = null;
            try {
            	if(json == null){
                	jsonIsNull();
                	return null;
                }
    			// Reads the groups array, one element per album, which feeds the album grid.
    			jsonArray =  json.getJSONArray("groups");
    			if(jsonArray != null && jsonArray.length() != 0){
    				imageInfos = new ArrayList<Image>();
    				for(int i = 0; i < jsonArray.length(); i++){
    					JSONObject jo = (JSONObject) jsonArray.opt(i);
    					Image imageInfo = new Image();
    					int id =Integer.parseInt(jo.optString("id"));
    					String cover = jo.optString("cover");
    					String name = jo.optString("name");
    					// optInt yields 0 when photoCount is absent or not numeric.
    					int photoCount = jo.optInt("photoCount");
    					String url = jo.optString("url");
    					imageInfo.setId(id);
    					imageInfo.setCover(cover);
    					imageInfo.setName(name);
    					imageInfo.setPhotoCount(photoCount);
    					imageInfo.setUrl(url);
    					imageInfos.add(imageInfo);
    				}
    			}else{
    				jsonIsNull();
    			}
    		} catch (JSONException e) {
    			jsonException();
    			e.printStackTrace();
    			return null;
    		}
            return imageInfos;
        }
        
        /**
         * Each parse calls at most one of these: jsonIsNull for null input or an empty array, or
         * jsonException when reading a JSON value fails.
         */
        protected abstract void jsonException();
        protected abstract void jsonIsNull();
    }
}
