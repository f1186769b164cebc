/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class FastDoorList implements Serializable {

}
