/*
 * Feature values are kept in a HashMap keyed by Id. Id does not override equals, so a lookup
 * succeeds only with the same Id instance.
 */
package com.ixnebex.pipeline.model;

import java.util.HashMap;
import java.util.Map;

public class SimpleFeature implements Feature {

    Map<Id,Object> mValues = new HashMap();
    
    @Override
    public <T> T getValue(Id<T> id) {
        
        return (T) mValues.get(id);
    }

    @Override
    public <T> void putValue(Id<T> id, T value) {
        mValues.put(id, value);
    }
    
    public static void main(String args[]){
        
    }
    
}
