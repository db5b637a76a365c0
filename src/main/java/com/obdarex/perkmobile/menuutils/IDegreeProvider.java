/*
 * Declares one method turning an item count and a maximum degree into per-item degrees.
 */
package com.obdarex.perkmobile.menuutils;

public interface IDegreeProvider {
    
    /**
     * @return items degree
     */
    public float[] getDegrees(int itemCount, float maxDegree);

}
