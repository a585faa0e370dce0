/*
 * Typed key naming a value held in a Feature, compared by identity.
 */
package com.ixnebex.pipeline.model;

public class Id<T>{
    
    String valueName;
    
    public Id(String valueName){
        this.valueName=  valueName;
    }
}
