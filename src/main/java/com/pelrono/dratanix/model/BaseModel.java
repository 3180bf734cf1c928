/*
 * Empty class declaring no fields or methods of its own.
 */
package com.pelrono.dratanix.model;

public class BaseModel {
}
