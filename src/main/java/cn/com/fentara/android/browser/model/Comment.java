/*
 * Holds one comment as a list shows it: its id, author nickname, creation time, content, floor
 * label, location, support count and three display flags. storeys holds objects of this same type,
 * so the quoted chain is a list in which each element is itself a Comment. The flags start false
 * and the ints start at 0, and nothing in the class changes them on its own.
 */
package cn.com.fentara.android.browser.model;

import java.util.ArrayList;

/**
 * A comment of an article; storeys are the comments it quotes, floor by floor.
 */
public class Comment {

    private String id;
    private String nickName;
    private String createTime;
    private String content;
    /**
     * floor is text while location is an int; the class keeps the two independent and converts
     * neither into the other.
     */
    private String floor;
    private int location;
    /**
     * An int that is 0 until setSupport is called.
     */
    private int support;
    private boolean hotComment;
    private boolean expand;
    private boolean firstNew;
    /**
     * Stored as given and null until set; an entry may carry its own storeys, since nothing here
     * prevents it.
     */
    private ArrayList<Comment> storeys;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public boolean isHotComment() {
        return hotComment;
    }

    public void setHotComment(boolean hotComment) {
        this.hotComment = hotComment;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isFirstNew() {
        return firstNew;
    }

    public void setFirstNew(boolean firstNew) {
        this.firstNew = firstNew;
    }

    public ArrayList<Comment> getStoreys() {
        return storeys;
    }

    public void setStoreys(ArrayList<Comment> storeys) {
        this.storeys = storeys;
    }
}
