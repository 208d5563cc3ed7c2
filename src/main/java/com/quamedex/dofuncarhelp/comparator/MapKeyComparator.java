/*
 * Sorts string keys lexicographically through String.compareTo, so "10" comes before "9".
 */
package com.quamedex.dofuncarhelp.comparator;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);//负数：传递进去的前面的排在前面    整数：传递进去的后面的排在前面
    }
}
