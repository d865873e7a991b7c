package com.cyverel.sdk.model;

/**
 * 用户类
 *
 *
 */
public class User {
    private String username; //帐号名称
    private String password; //帐号密码
    /**
     * These flags are boxed Booleans and stay null unless set, so unboxing one unchecked throws
     * NullPointerException. No constructor ever sets isDelete.
     */
    private Boolean isAuto;//是否自动登录
    private Boolean isKeepPwd;//是否保存密码
    private String sessionkey; //会话标识 
    private Boolean isDelete;//当前帐号删除
    private int loginCount; //登录次数

    public User() {

    }

    /**
     * 构造方法
     *
     * @param username
     *            用户名
     * @param password
     *            用户密码
     * @param isAuto
     *            是否自动登陆
     * @param isKeepPwd
     *            是否保存密码
     * @param sessionkey
     *            会话
     */
    public User(String username, String password, Boolean isAuto,
            Boolean isKeepPwd, String sessionkey) {
        // Leaves loginCount at 0 and isDelete at null. Use the six-argument form to carry a login
        // count.
        super();
        this.username = username;
        this.password = password;
        this.isAuto = isAuto;
        this.isKeepPwd = isKeepPwd;
        this.sessionkey = sessionkey;
    }
    
    public User(String username, String password, Boolean isAuto,
            Boolean isKeepPwd, String sessionkey,int loginCount) {
        super();
        this.username = username;
        this.password = password;
        this.isAuto = isAuto;
        this.isKeepPwd = isKeepPwd;
        this.sessionkey = sessionkey;
        this.loginCount=loginCount;
    }

    /**
     * 获取用户名
     *
     * @return username 用户名
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置用户名
     *
     * @param username
     *            用户名
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取用户密码
     *
     * @return password 用户密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置用户密码
     *
     * @param password
     *            用户密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取是否自动登录
     *
     * @return isAuto 是否自动登录
     */
    public Boolean getIsAuto() {
        return isAuto;
    }

    /**
     * 设置是否自动登录
     *
     * @param isAuto
     *            是否自动登录
     */
    public void setIsAuto(Boolean isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * 获取是否保存密码
     *
     * @return isKeepPwd 是否保存密码
     */
    public Boolean getIsKeepPwd() {
        return isKeepPwd;
    }

    /**
     * 设置是否保存密码
     *
     * @param isKeepPwd
     *            是否保存密码
     */
    public void setIsKeepPwd(Boolean isKeepPwd) {
        this.isKeepPwd = isKeepPwd;
    }

    /**
     * 获取当前会话
     *
     * @return sessionkey 当前会话
     */
    public String getSessionkey() {
        return sessionkey;
    }

    /**
     * 设置当前会话
     *
     * @param sessionkey
     *            当前会话
     */
    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    /**
     * Two users are equal when their usernames match, even if passwords, flags or session keys
     * differ. A null username equals only another null username.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {// 先检查是否是同一个对象的引用
            return true;
        }
        if (obj == null) {// 检查对象是否为null
            return false;
        }
        // This uses instanceof rather than a class comparison, so a subclass of User can equal a
        // plain User with the same name.
        if (!(obj instanceof User)) {// 检查对象是否是相同类型
            return false;
        }
        User other = (User) obj;// 把对象转换为User
        return this.getUsername() == null ? other.getUsername() == null
                : this.getUsername().equals(other.getUsername());//返回username属性是否相同 
    }

    /**
     * Hashes the same single field that equals compares, so equal users share a hash. Changing
     * username while a User is a HashMap key or HashSet element leaves it under the old hash.
     */
    @Override
    public int hashCode() {
        return getUsername() == null ? 0 : getUsername().hashCode();
    }

}
