package cn.tallelin.rob

/** The action API that a bot sends through. */
interface SendAction
