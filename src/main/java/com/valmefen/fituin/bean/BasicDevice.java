package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the device and push registrations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicDevice {
    public int http_code;
    public String token;
    public Device data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Device {
        public long DEVICE_NO;
        public String PUSH_KEY;
        public String LAST_UPDATE;
    }
}
