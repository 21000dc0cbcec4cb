/*
 * Plain holder for one accessory entry: its id, name, price, image and due rate are read and
 * written as strings, and aid is stored through its setter. Nothing is validated or converted;
 * each value is kept exactly as it was set.
 */
package in.ixrofen.ixrofen.model;

public class Accessory {
    private String accId;
    private String aid;
    private String accName;
    /**
     * Price and due rate are strings, so a caller must parse them before doing any arithmetic;
     * "1,200" would fail a plain integer parse.
     */
    private String accPrice;
    private String accImage;
    private String accDueRate;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccPrice() {
        return accPrice;
    }

    public void setAccPrice(String accPrice) {
        this.accPrice = accPrice;
    }

    public String getAccImage() {
        return accImage;
    }

    public void setAccImage(String accImage) {
        this.accImage = accImage;
    }

    public String getAccDueRate() {
        return accDueRate;
    }

    public void setAccDueRate(String accDueRate) {
        this.accDueRate = accDueRate;
    }
}
