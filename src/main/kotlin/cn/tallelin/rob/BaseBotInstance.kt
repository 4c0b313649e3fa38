package cn.tallelin.rob

import cn.tallelin.rob.event.BaseDispatchEvent
import cn.tallelin.rob.event.dispatchEvent

/** A bot, the key of its event handlers. */
abstract class BaseBotInstance {
    /** Runs this bot's handlers of the event's exact class. */
    suspend fun receive(event: BaseDispatchEvent<out SendAction>) = dispatchEvent(event)
}
