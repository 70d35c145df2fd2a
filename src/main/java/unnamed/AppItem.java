/*
 * Plain holder for one promoted app's name, link, icon, banner and package name, filled by
 * AppListLoader.parseAppList; banner and package name can be set but have no getter.
 */
package unnamed;

public class AppItem {

    private String name;
    private String link;
    private String icon;
    private String banner;
    private String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


}
