/*
 * Holds one app version record whose annotated public fields ParserUtils fills from response data;
 * the fields use boxed types, and DialogNewVersion.setData skips each one that is null.
 */
package com.session.updates;

import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

import java.util.Date;

public class DataResultVersion extends ResponceData {
    @ParserUtils.Data
    public Integer id;
    @ParserUtils.Data
    public Integer device_os_id;
    @ParserUtils.Data
    public String app_name;
    @ParserUtils.Data
    public String app_version;
    @ParserUtils.Data
    public Integer build_version;
    @ParserUtils.Data
    public String uri;
    /**
     * Read from text matching this pattern, where Z takes a numeric zone offset such as +0300.
     */
    @ParserUtils.Data(format ="yyyy-MM-dd'T'HH:mm:ssZ")
    public Date publish_date;



}
