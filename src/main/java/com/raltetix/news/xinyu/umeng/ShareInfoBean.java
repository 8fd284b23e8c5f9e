/*
 * Holds one share's data as plain public fields that UmengShare reads directly: article identity,
 * title, description, thumbnail address and target URLs. Being Serializable lets it travel in a
 * Bundle, and toString prints every field.
 */
package com.raltetix.news.xinyu.umeng;

import java.io.Serializable;

public class ShareInfoBean implements Serializable {
    public int articleType;
    public String articleID;
    public String articleTitle;
    public String articleDesc;
    public String imageUrl;

    public String url;
    public String postUrl;

    @Override
    public String toString() {
        return "ShareInfoBean{" +
                "articleType=" + articleType +
                ", articleID='" + articleID + '\'' +
                ", articleTitle='" + articleTitle + '\'' +
                ", articleDesc='" + articleDesc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", postUrl='" + postUrl + '\'' +
                '}';
    }
}
