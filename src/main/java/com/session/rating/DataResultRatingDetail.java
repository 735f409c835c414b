package com.session.rating;

import com.garraria.updater.ResponceData;

/**
 * Объект данных с результатами для запроса рейтинга.
 */
public class DataResultRatingDetail extends ResponceData {

    /**
     * Информация о топе.
     */
    public DataResultTop top;

    /**
     * Информация о возможных типах рейтинга.
     */
    public DataResultRatingTypes ratingTypes;
}
