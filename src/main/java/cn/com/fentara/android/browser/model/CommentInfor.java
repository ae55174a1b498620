/*
 * Holds one article's comment settings as strings, exactly as they were set, together with the
 * article they belong to. Every field is set and read through plain accessors, and nothing is
 * parsed or checked. The class is Serializable, so Java serialization can write it whole, provided
 * its article can be serialized too.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;

/**
 * The comment settings of an article (from the comment-setting interface) and the article they
 * belong to.
 */
public class CommentInfor implements Serializable {

    private String inForbidTime;
    private String commentAnonymous;
    private String commentLogin;
    /**
     * The limits are kept as text, so callers must parse them and cope with null when a limit was
     * never set.
     */
    private String briefLimit;
    private String contentLimit;
    /**
     * Only read in this class: no method here assigns it.
     */
    private String username;
    private ArticleModel articleModel;

    public String getInForbidTime() {
        return inForbidTime;
    }

    public void setInForbidTime(String inForbidTime) {
        this.inForbidTime = inForbidTime;
    }

    public String getCommentAnonymous() {
        return commentAnonymous;
    }

    public void setCommentAnonymous(String commentAnonymous) {
        this.commentAnonymous = commentAnonymous;
    }

    public String getCommentLogin() {
        return commentLogin;
    }

    public void setCommentLogin(String commentLogin) {
        this.commentLogin = commentLogin;
    }

    public String getBriefLimit() {
        return briefLimit;
    }

    public void setBriefLimit(String briefLimit) {
        this.briefLimit = briefLimit;
    }

    public String getContentLimit() {
        return contentLimit;
    }

    public void setContentLimit(String contentLimit) {
        this.contentLimit = contentLimit;
    }

    public String getUsername() {
        return username;
    }

    public ArticleModel getArticleModel() {
        return articleModel;
    }

    public void setArticleModel(ArticleModel articleModel) {
        this.articleModel = articleModel;
    }
}
