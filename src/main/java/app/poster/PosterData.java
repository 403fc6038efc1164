/*
 * Serializable poster fields, passed in fragment arguments under dataBean and read when the poster
 * is built.
 */
package app.poster;

import com.meituan.robust.ChangeQuickRedirect;

import java.io.Serializable;

public class PosterData implements Serializable {
    public static ChangeQuickRedirect changeQuickRedirect;
    public String code;
    public String description;
    public String imageUrl;
    public String label;
    public String name;

    /**
     * Parameter order differs from field order: the image URL comes first, then code, name,
     * description and label.
     */
    public PosterData(String imageUrl, String code, String name, String description, String label) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.description = description;
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return this.code;
    }
}
