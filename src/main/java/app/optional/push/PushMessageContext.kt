/*
 * Declares PushMessageContext, a no-argument implementation of the MessageContext type.
 */
package app.optional.push

class PushMessageContext : MessageContext
