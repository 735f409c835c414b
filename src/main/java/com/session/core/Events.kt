package com.session.core

import com.garraria.EventsUtils

/**
 * Event ids are resolved lazily through EventsUtils.Id on first access. Each id is looked up by a
 * string equal to its property name with a capital first letter, so renaming a property must keep
 * that string unchanged.
 */
object Events {

    val eventPushUrl: Int by lazy { EventsUtils.Id("EventPushUrl") }
    val eventSocketData: Int by lazy { EventsUtils.Id("EventSocketData") }

    val eventHttp402: Int by lazy { EventsUtils.Id("EventHttp402") }
    val eventHttp503: Int by lazy { EventsUtils.Id("EventHttp503") }

    val eventSetCity: Int by lazy { EventsUtils.Id("EventSetCity") }
    val eventReceiveSmsCode: Int by lazy { EventsUtils.Id("EventReceiveSmsCode") }

    /**
     * @param View
     * переход на ui view
     */
    val toContentUI: Int by lazy { EventsUtils.Id("ToContentUI") }

    /**
     * переход на контент
     */
    val toContentUrl: Int by lazy { EventsUtils.Id("ToContentUrl") }

    /**
     * запрос на удаление из стека
     */
    val requestRemoveFromStack: Int by lazy { EventsUtils.Id("RequestRemoveFromStack") }

    /**
     * событие нажатия на кнопку назад
     */
    val requestBack: Int by lazy { EventsUtils.Id("RequestBack") }
    /**
     * возврат в самый верх стека
     */
    val requestBackToTop: Int by lazy { EventsUtils.Id("RequestBackToTop") }
    /**
     * возврат стартовую страницу приложения
     */
    val requestBackToHome: Int by lazy { EventsUtils.Id("RequestBackToHome") }

    /**
     * событие нажатия на комментарий
     */
    val eventClickComment: Int by lazy { EventsUtils.Id("EventClickComment") }

    /**
     * событие нажатия на стикер
     */
    val eventClickSticker: Int by lazy { EventsUtils.Id("EventClickSticker") }

    /**
     * ui попросил закрыть кивиатуру
     */
    val requestCloseKeyboard: Int by lazy { EventsUtils.Id("RequestCloseKeyboard") }

    /**
     * событие вызова экрана блокировки
     */
    val eventLockScreen: Int by lazy { EventsUtils.Id("EventLockScreen") }

    /**
     * событие вызова диалогового окна просьбы оценить приложение
     */
    val eventShowRateUsDialog: Int by lazy { EventsUtils.Id("EventShowRateUsDialog") }
}
