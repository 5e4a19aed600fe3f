/*
 * When invoked, makes the activity send its popup message event.
 */
package com.meldavan.container.ui

class SendPopupMessageLambda(private val activity: ContainerActivity): () -> Unit {

    override fun invoke() {
        activity.sendEventPopupMessage()
    }

}
