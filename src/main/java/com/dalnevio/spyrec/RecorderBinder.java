/*
 * Hands the recorder service instance to clients that bind to it, through getService.
 */
package com.dalnevio.spyrec;

import android.os.Binder;

public class RecorderBinder extends Binder {

    final RecorderService service;

    public RecorderBinder(RecorderService recorderService) {
        service = recorderService;
    }

    RecorderService getService() {
        return service;
    }

}
