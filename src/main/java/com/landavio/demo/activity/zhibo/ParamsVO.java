package com.landavio.demo.activity.zhibo;

import java.io.Serializable;

/**
 * What the page gives a live screen: the control page, the stream url and the live licence.
 */
public class ParamsVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String controlUrl;
    public String rtmpUrl;
    public String licenseUrl;
    public String licenseKey;
}
