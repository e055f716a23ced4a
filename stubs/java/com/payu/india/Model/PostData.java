package com.payu.india.Model;

/**
 * Stand-in for the PayU India SDK 4.x PostData: the outcome of building or sending a PayU call.
 * A code of PayuErrors.NO_ERROR means success; result then holds the data, else the message.
 */
public class PostData {

    private int code;
    private String status;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
