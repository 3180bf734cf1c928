/*
 * An empty class with no fields, state or methods of its own.
 */
package com.pelrono.dratanix.model;

public class JXBaseModel {

}
