package in.ixrofen.ixrofen.model;

public class PaymentRequest {
    private String accId;
    private String aid;
    private String orderId;
    private String amount;
    private String redirectUrl;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAccDueRate() {
        return accDueRate;
    }

    public void setAccDueRate(String accDueRate) {
        this.accDueRate = accDueRate;
    }
}
