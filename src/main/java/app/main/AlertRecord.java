package app.main;

/**
 * An alert as kept in history. Every string starts as "", so a value that no send set, or that the
 * stored JSON leaves out, reads back as "".
 */
public class AlertRecord {
    public int id;
    // Name of the string resource that gives the alert's type.
    public String type = "";
    public String status = "";
    public String date = "";
    public String time = "";
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String attachment1 = "";
    public String attachment2 = "";
    public String attachment3 = "";
    public String attachmentType = "";
    public String description = "";
    public String postalAddress = "";
    public String deviceBrand = "";
    public String deviceModel = "";
    public String osVersion = "";
    public String deviceId = "";
    public int sdkVersion;
    public String appVersion = "";
    public String lastName = "";
    public String firstName = "";
    public String phone = "";
    public String email = "";
}
