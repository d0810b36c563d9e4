/*
 * Plain holder of an id and a name, with no behavior.
 */
package com.garrotra.epos_2021.models;

public class ExclusionModel {
    public String id;
    public String name;
}
