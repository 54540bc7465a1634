/*
 * Thread whose body simply runs the ScrollContainer's scroll loop.
 */
package com.welmerex.gaea.client.html.view;

final class ProcessThread extends Thread {
    final ScrollContainer ly;

    ProcessThread(ScrollContainer ly) {
        this.ly = ly;
    }

    @Override
    public void run() {
        ly.runScrollLoop();
    }

}
