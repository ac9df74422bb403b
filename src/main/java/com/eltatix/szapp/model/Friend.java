/*
 * Maps a row of the local friend table to an object through the db Model base class and its
 * annotations, and offers static lookups and bulk preparation. The finders build SQL through Query
 * and return a single row, a list or a ModelList. filledData marks incoming friends and derives
 * their index letter, which setLetter reduces to an uppercase A to Z letter or "#". remarkName,
 * sex, region, agentNo, black and strange carry no @Column annotation, unlike the other fields.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.PrimaryKey;
import com.eltatix.szapp.db.annotations.Table;
import com.eltatix.szapp.enums.Sex;
import com.eltatix.szapp.util.CharacterParser;
import com.eltatix.szapp.util.StringUtils;

import java.io.Serializable;
import java.util.List;

@Table("friend")
public class Friend extends Model implements Serializable {


    public Friend(){
    }

    @Column("id")
    @PrimaryKey
    private long id;

    @Column("nickname")
    private String nickname;

    @Column("head_image_url")
    private String headImageUrl;

    @Column("letter")
    private String letter;

    private String remarkName;

    @Column("flag")
    private String flag;


    @Column("mobile_phone")
    private String mobilePhone;

    private Sex sex;

    private String region;

    private String agentNo;

    private boolean black;

    private boolean strange;

    /**
     * Builds an unsaved entry with flag "new" and id 0, kept apart from the rows that filledData
     * marks with flag "friend".
     */
    public static Friend getSystemFriend(){
        Friend friend = new Friend();
        friend.setNickname("新的好友");
        friend.setFlag("new");
        return friend;
    }

    public static ModelList<Friend> findAll() {
        return ModelList.from(Query.all(Friend.class).get());
    }

    public static Friend findById(int id){
        return Query.one(Friend.class,"SELECT * FROM friend WHERE id = ?",id).get();
    }

    /**
     * The name is wrapped in % on both sides, so LIKE matches any nickname that contains it; a %
     * or _ inside the name also acts as a wildcard.
     */
    public static List<Friend> findByName(String name){
        return Query.many(Friend.class,"SELECT * FROM friend WHERE nickname like ?","%"+name+"%").get().asList();
    }

    public static Friend findByPhone(String phone){
        return Query.one(Friend.class,"SELECT * FROM friend WHERE mobile_phone = ?",phone).get();
    }

    /**
     * Loads every friend first, and asks for deletion only when that list is non-empty.
     */
    public static void clearTable(){
        ModelList<Friend> friends = findAll();
        if(!friends.isEmpty()){
            friends.deleteAllAsync();
        }
    }

    /**
     * Changes each passed friend in place as well as collecting it, so the input objects also end
     * up with flag "friend" and a letter. The letter comes from CharacterParser.getSelling on the
     * nickname and is then reduced by setLetter.
     */
    public static ModelList<Friend> filledData(List<Friend> friendsList){
        CharacterParser characterParser = CharacterParser.getInstance();
        ModelList<Friend> friendsTemp = new ModelList<>();
        for (Friend friend : friendsList) {
            friend.setFlag("friend");
            friend.setLetter(characterParser.getSelling(friend.getNickname()));
            friendsTemp.add(friend);
        }
        return friendsTemp;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * Keeps only the first character, upper-cased, when it is A to Z; otherwise, and for blank
     * input, the letter is "#". Example: "zhang" gives "Z", and "3d" gives "#".
     */
    public void setLetter(String letter) {
        if(StringUtils.isBlank(letter)){
            this.letter = "#";
        }else {
            String sortString = letter.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                this.letter = sortString.toUpperCase();
            } else {
                this.letter = "#";
            }
        }
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public boolean isStrange() {
        return strange;
    }

    public void setStrange(boolean strange) {
        this.strange = strange;
    }
}
