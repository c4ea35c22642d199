package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the member requests; its fields mirror the prefs mem_no, mem_gender ("M"/"F"),
 * mem_profile_img and mem_region_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicMember {
    public int http_code;
    public String token;
    public Member data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Member {
        public String MEM_NO;
        public String MEM_NICKNAME;
        public String MEM_GENDER;
        public String MEM_PROFILE_IMG;
        public String MEM_REGION_ID;
        public String MEM_EMAIL;
    }
}
