/*
 * Parsed call response holding only an optional status string.
 */
package com.session.tasks.data;

import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

public class DataResultCall extends ResponceData
{
	@ParserUtils.Data public String status;
}
