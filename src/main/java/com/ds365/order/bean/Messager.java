/*
 * Serializable type with no fields or methods; an instance holds nothing.
 */
package com.ds365.order.bean;

import java.io.Serializable;

public class Messager implements Serializable {

}
