package com.garraria.updater;

import com.garraria.parser.ParserUtils;

import java.io.Serializable;

/**
 * общий обьект ответа
 */
public class ResponceData implements Serializable {
    /// код http ответа
    public Integer code_raw = 200;
    /// сообщение статуса
    public String codeMessage = null;
    /// текст ошибки
    @ParserUtils.Data
    public String error;
    /// тело ответа, не сериализуется
    public transient String body;
    public transient Boolean hasNewInBody;
    /// время ответа
    public Long responseDate;

    /**
     * True only for a non-null code from 200 to 299, so the default 200 counts as OK.
     */
    public boolean isHttpOk() {
        return code_raw != null && code_raw < 300 && code_raw>=200;
    }
}
