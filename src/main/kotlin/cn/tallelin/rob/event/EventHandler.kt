package cn.tallelin.rob.event

import cn.tallelin.rob.BaseBotInstance
import cn.tallelin.rob.SendAction
import kotlin.reflect.KClass

/**
 * Registered handlers of each bot instance, grouped by the event class they listen to.
 */
val eventHandlers = mutableMapOf<BaseBotInstance, MutableMap<KClass<out BaseDispatchEvent<*>>, MutableList<suspend (BaseDispatchEvent<*>) -> Unit>>>()


/**
 * It binds an **event** and creates corresponding handler.
 * You must specify an **event** parameter so that we can locate
 * the targeted event to bind.
 * @param handler accept a suspend lambda which to invoke
 * when an event is triggered
 */
inline fun <reified T : BaseDispatchEvent<*>> BaseBotInstance.onEvent(
    noinline handler: suspend (T) -> Unit
) {
    val botEventHandlers = eventHandlers[this]
    val eventType = T::class
    if (botEventHandlers != null) {
        // The cast succeeds because dispatch only passes events whose class is exactly T.
        botEventHandlers.getOrPut(eventType) { mutableListOf() }.add { event -> handler(event as T) }
    } else {
        eventHandlers[this] = mutableMapOf(eventType to mutableListOf({ evt -> handler(evt as T) }))
    }
}

@PublishedApi
internal suspend fun BaseBotInstance.dispatchEvent(event: BaseDispatchEvent<out SendAction>) {
    val botEventHandlers = eventHandlers[this]
    // Handlers are found by the event's exact runtime class, so a handler registered for a
    // supertype is never called. If nothing is registered for this bot or class, the event is
    // dropped.
    val handlers = botEventHandlers?.get(event::class) ?: return
    // Handlers run one after another in registration order; a thrown exception stops the remaining
    // ones.
    handlers.forEach { it.invoke(event) }
}

/**
 * It schedules a **suspend lambda** subscription to
 * expected event. If it is provided with express interface generic type,
 * it will determine which event to bind to.
 *
 * @param T Type of event that to subscribe
 * @param handler accepts a function of suspend lambda
 * to invoke whenever an event is triggered
 */
inline fun <reified T : BaseDispatchEvent<*>> BaseBotInstance.subscribe(
    noinline handler: suspend (T) -> Unit,
) = this.onEvent(handler)
