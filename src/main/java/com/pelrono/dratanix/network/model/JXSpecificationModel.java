/*
 * Serializable pair of a name string and an image URL string.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;

public class JXSpecificationModel implements Serializable {
    public String name;//图标名称
    public String url;//图片url
}
