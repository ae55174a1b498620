/*
 * A lazily created singleton that supplies forum navigation data from BbsApiService. The context
 * from the first getInstance call is kept in a static field, and the context passed to later calls
 * is ignored.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;

import cn.com.fentara.android.browser.model.Forum;
import cn.com.fentara.android.browser.module.bbs.BbsApiService;

import java.util.List;

public class InformationApiService {
	private static InformationApiService informationApiService;

	private static Context context;

	//获取导航bar数据
	public void getNaviMoreData(List<Forum> naviList,List<List<Forum>> forumChildData) {
		//从缓存获取所有板块
		BbsApiService bbsApiService = BbsApiService.getInstance(context);
		Forum rootForum = bbsApiService.getRootForum();
		List<Forum> inforForums = bbsApiService.getChildrenForums(
				125L, rootForum);
		//选出资讯中文章频道
		for(int i=0;i<inforForums.size();i++){
			Forum forum = inforForums.get(i);
			naviList.add(forum);
			if (forum.getChildren() != null) {
				forumChildData.add(forum.getChildren());
			} else {
				forumChildData.add(null);
			}
		}
	}

	/**
	 * 单例模式
	 */
	private InformationApiService(Context context) {
		InformationApiService.context = context;
	}

	public static InformationApiService getInstance(Context context) {
		if (informationApiService == null) {
			informationApiService = new InformationApiService(context);
		}
		return informationApiService;
	}

}
