/*
 * Extends NestStructuresBean without adding fields or methods, so it carries exactly the parent's
 * state under its own type.
 */
package com.tortera.smarthome.code.nest;

public class StructuresSelectCode extends NestStructuresBean {

}
