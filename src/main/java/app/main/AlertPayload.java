/*
 * Holds one alert's values as public fields for Gson to turn into the request body; the
 * constructor copies its nineteen arguments into the fields in declaration order. Gson as used by
 * StoreResourceTask leaves null fields out of the JSON, so an argument passed as null sends no key
 * at all, as with the second and third attachments, description and addresses that
 * AudioRecorderActivity passes as null.
 */
package app.main;

/**
 * What StoreResourceTask sends to the server as JSON. The fields carry the names of the matching
 * AlertRecord values; the attachments hold the files' Base64 content.
 */
public final class AlertPayload {
    public String attachment1, attachment2, attachment3;
    public String lastName, firstName, phone, email;
    public String description, postalAddress, address, latitude, longitude;
    public String deviceBrand, deviceModel, osVersion, deviceId;
    /**
     * A primitive, so Gson always writes it, even when a caller passes 0.
     */
    public int sdkVersion;
    public String appVersion, attachmentType;

    /**
     * Arguments are positional and mostly strings, so two swapped arguments still compile; callers
     * must follow this exact order.
     */
    public AlertPayload(String attachment1, String attachment2, String attachment3, String lastName,
                        String firstName, String phone, String email, String description,
                        String postalAddress, String address, String latitude, String longitude,
                        String deviceBrand, String deviceModel, String osVersion, String deviceId,
                        int sdkVersion, String appVersion, String attachmentType) {
        this.attachment1 = attachment1;
        this.attachment2 = attachment2;
        this.attachment3 = attachment3;
        this.lastName = lastName;
        this.firstName = firstName;
        this.phone = phone;
        this.email = email;
        this.description = description;
        this.postalAddress = postalAddress;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.attachmentType = attachmentType;
    }
}
