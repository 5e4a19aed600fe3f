// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
// It lives in package androidx.lifecycle because the app imports androidx.lifecycle.scopeNetLife.
package androidx.lifecycle

import com.drake.net.scope.AndroidScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/** Runs [block] in a new scope that is cancelled when this ViewModel is cleared. */
fun ViewModel.scopeNetLife(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): AndroidScope =
    AndroidScope(dispatcher = dispatcher, parent = viewModelScope.coroutineContext[Job])
        .launch(block)
        .finishWhenIdle()
