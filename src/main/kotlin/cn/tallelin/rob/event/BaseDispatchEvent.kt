package cn.tallelin.rob.event

import cn.tallelin.rob.SendAction

/** The base of every event a bot dispatches. */
abstract class BaseDispatchEvent<T : SendAction>
