package com.tortera.smarthome.code.lights;

import com.tortera.smarthome.code.changename.OneChangeBean;

/**
 * An item of the same image list as OneChangeBean, under the name the light screens use.
 */
public class AddLightImageBean extends OneChangeBean {
}
