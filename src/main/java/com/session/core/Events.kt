package com.session.core

import com.garraria.EventsUtils

/**
 * Event ids are resolved lazily through EventsUtils.Id on first access. Each id is looked up by a
 * string equal to its property name, so renaming a property must keep that string unchanged.
 */
object Events {

    val EventPushUrl: Int by lazy { EventsUtils.Id("EventPushUrl") }
    val EventSocketData: Int by lazy { EventsUtils.Id("EventSocketData") }

    val EventHttp402: Int by lazy { EventsUtils.Id("EventHttp402") }
    val EventHttp503: Int by lazy { EventsUtils.Id("EventHttp503") }

    val EventSetCity: Int by lazy { EventsUtils.Id("EventSetCity") }
    val EventReceiveSmsCode: Int by lazy { EventsUtils.Id("EventReceiveSmsCode") }

    /**
     * @param View
     * переход на ui view
     */
    val ToContentUI: Int by lazy { EventsUtils.Id("ToContentUI") }

    /**
     * переход на контент
     */
    val ToContentUrl: Int by lazy { EventsUtils.Id("ToContentUrl") }

    /**
     * запрос на удаление из стека
     */
    val RequestRemoveFromStack: Int by lazy { EventsUtils.Id("RequestRemoveFromStack") }

    /**
     * событие нажатия на кнопку назад
     */
    val RequestBack: Int by lazy { EventsUtils.Id("RequestBack") }
    /**
     * возврат в самый верх стека
     */
    val RequestBackToTop: Int by lazy { EventsUtils.Id("RequestBackToTop") }
    /**
     * возврат стартовую страницу приложения
     */
    val RequestBackToHome: Int by lazy { EventsUtils.Id("RequestBackToHome") }

    /**
     * событие нажатия на комментарий
     */
    val EventClickComment: Int by lazy { EventsUtils.Id("EventClickComment") }

    /**
     * событие нажатия на стикер
     */
    val EventClickSticker: Int by lazy { EventsUtils.Id("EventClickSticker") }

    /**
     * ui попросил закрыть кивиатуру
     */
    val RequestCloseKeyboard: Int by lazy { EventsUtils.Id("RequestCloseKeyboard") }

    /**
     * событие вызова экрана блокировки
     */
    val EventLockScreen: Int by lazy { EventsUtils.Id("EventLockScreen") }

    /**
     * событие вызова диалогового окна просьбы оценить приложение
     */
    val EventShowRateUsDialog: Int by lazy { EventsUtils.Id("EventShowRateUsDialog") }
}
