package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Zoom, body shape, face and colour settings of the fitting screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScreenState implements Serializable {
    public float ZOOM;
    public float PANX;
    public float PANY;
    public float TR_HEAD;
    public float TR_LEG;
    public float TR_WAIST;
    public float TR_SLIM;
    public float FA_EYE;
    public float FA_CHIN;
    public float CL_BRIG;
    public float CL_CONT;
    public float CL_SATU;
    public float CL_TEMP;
}
