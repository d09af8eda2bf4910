/*
 * Generates snowflake ids through Hutool's IdUtil for a fixed worker and data center pair,
 * returned as a Long, as plain text, or with a caller tag in front.
 */
package com.crm.ucard.util;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

public class ObjectIdUtil {

    private static final int WORKER_ID = 6; //一般为机器号
    private static final int DATA_CENTER_ID = 12;
    
    public static Long genSnowFlakeId(){

        Snowflake snowflake = IdUtil.getSnowflake(WORKER_ID, DATA_CENTER_ID);
        return snowflake.nextId();
    }

    public static String genSnowFlakeIdStr(){
        return String.valueOf(genSnowFlakeId());
    }
    public static String genSnowFlakeIdStr(String tag){
        // The tag is joined directly in front of the digits with no separator, so "ORD" gives
        // "ORD" followed by the id, and a null tag gives the prefix "null".
        return tag+genSnowFlakeId();
    }
}
