/*
 * Runs a background thread that loads images for page elements queued by other code. Producers
 * append Object[] requests to queue and notify lock. The thread waits while the queue is empty,
 * then makes one pass that loads images only for elements inside the page viewport and requests
 * repaints along the way. After the pass it removes every request it looked at. Both loops are
 * endless and every Throwable is caught, so the thread keeps running.
 */
package cn.uc.application.input;

import java.util.Vector;

import app.html.LayoutBox;
import app.html.Page;
import b.cn.uc.util.TextUtil;

/**
 * 后台加载多媒体资源线程
 * 
 */
public final class QueueWorker extends Thread {
    /**
     * Each request is an Object[] of length 5: page, layout box, image key, int[] {flags, style},
     * and an int[] handed to the image loader. Requests of other lengths are skipped and removed.
     */
    Vector queue;
    /**
     * The empty check and wait share one synchronized block, so a producer that adds and then
     * notifies while holding lock cannot slip in between them.
     */
    Object lock;
    private final AppContext controller;

    QueueWorker(AppContext controller) {
        this.controller = controller;
        queue = new Vector();
        lock = new Object();
    }

    /**
     * 加载多媒体资源
     * 
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    // Wait for a signal if the request queue is empty.
                    synchronized (lock) {
                        if (queue == null || queue.size() == 0) {
                            try {
                                // An interrupt or an early wake just lets the pass run; an empty
                                // queue gives a pass that does nothing.
                                lock.wait();
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                    // When app flag 262144 is set, the page of the first queued request is
                    // notified before the pass; any error here is ignored.
                    if (AppContext.hasFlag(262144)) {
                        try {
                            Object[] item = (Object[]) queue.elementAt(0);
                            final Page page = (Page) item[0];
                            AppContext.notifyPage(1, page);
                        } catch (Throwable ignore) {
                        }
                    }

                    // Process queued requests.
                    Object item[];
                    Page page;
                    LayoutBox flow;
                    int flags, style, cs[];
                    short sX = -1; int x = -1;
                    int sw = -1, h = -1, cntr = 0, n = 0;
                    // Starts the 300 ms repaint window.
                    long start = System.currentTimeMillis();
                    // The size is re-read on each iteration, so requests added during the pass are
                    // handled too. n ends as the last size read, which is how many requests the
                    // removal loop drops.
                    for (int rI = 0; rI < (n = queue.size()); rI++) {
                        try {
                            // Start processing queue requests.
                            if ((item = (Object[]) queue.elementAt(rI)) == null) {
                                continue;
                            }

                            if (item.length == 5) {
                                page = (Page) item[0];
                                flow = (LayoutBox) item[1];
                                flags = ((int[]) item[3])[0];
                                style = ((int[]) item[3])[1];
                                cs = (int[]) item[4];

                                // Once this page's load-state bit is set, the whole pass ends, for
                                // later requests of any page as well.
                                if (TextUtil.isFlagSet(
                                        page.loadState, 1)) {
                                    break;
                                }

                                try {
                                    // Scrolled pages give the viewport as clip and origin with
                                    // unscaled sizes; others use the view fields. If reading them
                                    // throws, the values keep their previous contents or the
                                    // initial -1.
                                    final boolean scale = page.isScrolled();
                                    sX = scale ? page.clipX : page.viewLeft;
                                    x = scale ? page.originX : page.viewTop;
                                    sw = scale ? page.unscaleY(
                                            page.viewWidth) :
                                        (int) page.viewWidth;
                                    h = scale ? page.unscaleHeight(
                                            page.viewHeight) :
                                        (int) page.viewHeight;

                                } catch (Exception e) {
                                }

                                // An image is loaded only for elements in view and only when none
                                // is already stored under the request's key.
                                if (page.isInViewport(flow, flags, sX, x, sw, h, 0)) {
                                    // Retrieve and set the image.
                                    if (AppContext.getImage(item[2]) == null) {
                                        AppContext.setImage(item[2],
                                        		AppContext.loadImage(page, style, cs));
                                    }
                                }

                                // A bump of page.revision plus a repaint request is made at most
                                // once per 300 ms, and always after the last request.
                                if ((System.currentTimeMillis() - start) >= 300) {
                                    // Signal repaint at most every 300 ms.
                                    page.revision++;
                                    controller
                                            .requestRepaint();
                                    start = System.currentTimeMillis();
                                } else if (rI == queue.size() - 1) {
                                    // Last one. Signal repaint.
                                    page.revision++;
                                    controller
                                            .requestRepaint();
                                }
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                    // Every item seen by this pass is removed, including items skipped by the break or found outside
                    // the viewport.
                    for (int i = 0; i < n; i++) {
                        // Removing at index 0 n times drops exactly the first n requests, the ones
                        // this pass covered; later additions stay for the next pass.
                        queue.removeElementAt(0);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
