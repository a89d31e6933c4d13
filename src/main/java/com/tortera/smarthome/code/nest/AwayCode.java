/*
 * Bundles an AwayBean with a title flag, a title string and an image id. Each constructor leaves a
 * different set of defaults: with no arguments oneTitle and awayBean are null, with only an
 * AwayBean the flag is false, oneTitle is empty and imageId is 0, and the three-value form leaves
 * awayBean null. Callers that read getOneTitle or getAwayBean need to allow for these nulls
 * depending on how the object was built.
 */
package com.tortera.smarthome.code.nest;

public class AwayCode {
    private boolean isOpenOneTitle = false;
    private String  oneTitle;
    private int     imageId;
    private AwayBean awayBean;

    public AwayCode() {
        super();
    }

    /**
     * Sets oneTitle explicitly to an empty, non-null string, unlike the no-argument constructor,
     * which leaves it null.
     */
    public AwayCode(AwayBean awayBean) {
        super();
        this.isOpenOneTitle = false;
        this.oneTitle = "";
        this.imageId = 0;
        this.awayBean = awayBean;
    }

    /**
     * awayBean is not assigned here, so getAwayBean returns null until setAwayBean is called.
     */
    public AwayCode(boolean isOpenOneTitle, String oneTitle, int imageId) {
        super();
        this.isOpenOneTitle = isOpenOneTitle;
        this.oneTitle = oneTitle;
        this.imageId = imageId;
    }

    public AwayCode(boolean isOpenOneTitle, String oneTitle, int imageId, AwayBean awayBean) {
        super();
        this.isOpenOneTitle = isOpenOneTitle;
        this.oneTitle = oneTitle;
        this.imageId = imageId;
        this.awayBean = awayBean;
    }

    public AwayBean getAwayBean() {
        return awayBean;
    }

    public void setAwayBean(AwayBean awayBean) {
        this.awayBean = awayBean;
    }

    public boolean isOpenOneTitle() {
        return isOpenOneTitle;
    }

    public void setOpenOneTitle(boolean isOpenOneTitle) {
        this.isOpenOneTitle = isOpenOneTitle;
    }

    public String getOneTitle() {
        return oneTitle;
    }

    public void setOneTitle(String oneTitle) {
        this.oneTitle = oneTitle;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        return "AwayCode [isOpenOneTitle=" + isOpenOneTitle + ", oneTitle=" + oneTitle + ", imageId="
            + imageId + ", awayBean=" + awayBean + "]";
    }

}
