package bz.nadia.earthquake.model;

/**
 * One item of a tab's slide menu: its title, the page path it stands for and whether it is the
 * selected one.
 */
public class SlideItemModel {

    private String title;
    private String url;
    private boolean selected;

    public SlideItemModel(String title, String url, boolean selected) {
        this.title = title;
        this.url = url;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
