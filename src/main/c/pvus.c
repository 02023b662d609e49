/*
 * libpvus: the native PW tools of com.mimero.pvus_android.ndk.util.
 *  - GenCurve/findPeak/findSD: the maximum-velocity envelope of a PW spectrum, its systolic peaks
 *    and the S (peak systolic) / D (end diastolic) points.
 *  - setROI/getStartCenter/getEndCenter/getAngle/dealloc: the vessel (dark lumen) through the PW
 *    gate in a patch of the B image, its axis end points and its angle from the image vertical.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define BINS 128

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* envelope of the last GenCurve: row per column, and the speed (rows from the zero line) */
static int *curve_rows;
static int *speed;
static int curve_len;

/* image of the last setROI and the vessel found in it */
static unsigned char *roi;
static int start_x, start_y, end_x, end_y;
static double vessel_angle;

static int otsu(const int *hist, int total)
{
    double sum = 0, sum_b = 0, best = -1;
    int w_b = 0, t, threshold = 0;
    for (t = 0; t < 256; t++)
        sum += (double) t * hist[t];
    for (t = 0; t < 256; t++) {
        int w_f;
        double m_b, m_f, between;
        w_b += hist[t];
        if (w_b == 0)
            continue;
        w_f = total - w_b;
        if (w_f == 0)
            break;
        sum_b += (double) t * hist[t];
        m_b = sum_b / w_b;
        m_f = (sum - sum_b) / w_f;
        between = (double) w_b * w_f * (m_b - m_f) * (m_b - m_f);
        if (between > best) {
            best = between;
            threshold = t;
        }
    }
    return threshold;
}

static int cmp_int(const void *a, const void *b)
{
    return *(const int *) a - *(const int *) b;
}

static void clear_curve(void)
{
    free(curve_rows);
    free(speed);
    curve_rows = NULL;
    speed = NULL;
    curve_len = 0;
}

/*
 * For each column the envelope is the bin farthest from the zero line, on the side that holds the
 * flow, where 3 bins in a row reach the signal threshold (Otsu over the whole spectrum); then a
 * median over 5 columns removes speckle.
 */
static int gen_curve(const int *data, int cols, int baseline)
{
    int hist[256] = {0};
    int i, r, c, threshold, max = 0;
    long above = 0, below = 0;
    int up;
    int *raw;

    for (i = 0; i < cols * BINS; i++) {
        int v = data[i] < 0 ? 0 : data[i] > 255 ? 255 : data[i];
        hist[v]++;
        if (v > max)
            max = v;
    }
    if (max < 16)
        return 0;
    threshold = otsu(hist, cols * BINS);
    if (threshold < 8)
        threshold = 8;

    for (c = 0; c < cols; c++)
        for (r = 0; r < BINS; r++) {
            int v = data[c * BINS + r];
            if (v > threshold) {
                if (r < baseline)
                    above += v - threshold;
                else if (r > baseline)
                    below += v - threshold;
            }
        }
    if (above == 0 && below == 0)
        return 0;
    up = above >= below;

    raw = malloc(sizeof(int) * cols);
    curve_rows = malloc(sizeof(int) * cols);
    speed = malloc(sizeof(int) * cols);
    if (!raw || !curve_rows || !speed) {
        free(raw);
        clear_curve();
        return 0;
    }
    for (c = 0; c < cols; c++) {
        const int *col = data + c * BINS;
        int found = baseline;
        if (up) {
            for (r = 0; r + 2 < baseline; r++)
                if (col[r] >= threshold && col[r + 1] >= threshold && col[r + 2] >= threshold) {
                    found = r;
                    break;
                }
        } else {
            for (r = BINS - 1; r - 2 > baseline; r--)
                if (col[r] >= threshold && col[r - 1] >= threshold && col[r - 2] >= threshold) {
                    found = r;
                    break;
                }
        }
        raw[c] = found;
    }
    for (c = 0; c < cols; c++) {
        int window[5], n = 0, k;
        for (k = c - 2; k <= c + 2; k++)
            if (k >= 0 && k < cols)
                window[n++] = raw[k];
        qsort(window, n, sizeof(int), cmp_int);
        curve_rows[c] = window[n / 2];
        speed[c] = abs(baseline - curve_rows[c]);
    }
    free(raw);
    curve_len = cols;
    for (c = 0; c < cols; c++)
        if (speed[c] > 0)
            return 1;
    clear_curve();
    return 0;
}

/*
 * Systolic peaks: the highest point of each stretch where the (5-column averaged) speed lies in
 * the top 30% of its range; stretches closer than a 40th of the trace are one. peaks[] gets up to
 * max of them; returns their number, or -1 when the trace is flat.
 */
static int find_peaks(const double *s, int n, int *peaks, int max)
{
    double lo = s[0], hi = s[0], level;
    int i, count = 0, gap = n / 40 < 3 ? 3 : n / 40, last_end = -1000000;
    for (i = 1; i < n; i++) {
        if (s[i] < lo)
            lo = s[i];
        if (s[i] > hi)
            hi = s[i];
    }
    if (hi - lo < 4)
        return -1;
    level = lo + 0.7 * (hi - lo);
    for (i = 0; i < n;) {
        int start, end, best;
        if (s[i] < level) {
            i++;
            continue;
        }
        start = i;
        while (i < n && s[i] >= level)
            i++;
        end = i - 1;
        best = start;
        for (int k = start; k <= end; k++)
            if (s[k] > s[best])
                best = k;
        if (count > 0 && start - last_end <= gap) {
            if (s[best] > s[peaks[count - 1]])
                peaks[count - 1] = best;
        } else if (count < max) {
            peaks[count++] = best;
        }
        last_end = end;
    }
    return count;
}

/* end diastole: the lowest speed between two peaks, the latest of equal ones */
static int end_diastole(const double *s, int from, int to)
{
    int i, best = from + 1 < to ? from + 1 : to;
    for (i = best; i < to; i++)
        if (s[i] <= s[best])
            best = i;
    return best;
}

static double *smoothed_speed(void)
{
    double *s;
    int i, k;
    if (curve_len == 0)
        return NULL;
    s = malloc(sizeof(double) * curve_len);
    if (!s)
        return NULL;
    for (i = 0; i < curve_len; i++) {
        double sum = 0;
        int n = 0;
        for (k = i - 2; k <= i + 2; k++)
            if (k >= 0 && k < curve_len) {
                sum += speed[k];
                n++;
            }
        s[i] = sum / n;
    }
    return s;
}

static jintArray to_java(JNIEnv *env, const int *values, int n)
{
    jintArray array = (*env)->NewIntArray(env, n);
    if (array)
        (*env)->SetIntArrayRegion(env, array, 0, n, values);
    return array;
}

JNIEXPORT jintArray JNICALL
Java_com_mimero_pvus_1android_ndk_util_GenCurve(JNIEnv *env, jclass cls, jintArray data, jint n, jint baseline)
{
    jintArray result = NULL;
    jsize length;
    int cols, *values;

    if (data == NULL)
        return NULL;
    length = (*env)->GetArrayLength(env, data);
    if (n > length)
        n = length;
    cols = n / BINS;
    if (baseline < 0)
        baseline = 0;
    if (baseline > BINS - 1)
        baseline = BINS - 1;

    pthread_mutex_lock(&lock);
    clear_curve();
    if (cols > 0) {
        values = malloc(sizeof(int) * cols * BINS);
        if (values) {
            (*env)->GetIntArrayRegion(env, data, 0, cols * BINS, values);
            if (gen_curve(values, cols, baseline))
                result = to_java(env, curve_rows, curve_len);
            free(values);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jintArray JNICALL
Java_com_mimero_pvus_1android_ndk_util_findPeak(JNIEnv *env, jclass cls)
{
    jintArray result = NULL;
    double *s;
    int peaks[2];

    pthread_mutex_lock(&lock);
    s = smoothed_speed();
    if (s) {
        if (find_peaks(s, curve_len, peaks, 2) == 2) {
            int cycle[3];
            cycle[0] = peaks[0];
            cycle[1] = end_diastole(s, peaks[0], peaks[1]);
            cycle[2] = peaks[1];
            result = to_java(env, cycle, 3);
        }
        free(s);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jintArray JNICALL
Java_com_mimero_pvus_1android_ndk_util_findSD(JNIEnv *env, jclass cls)
{
    jintArray result = NULL;
    double *s;
    int peaks[2], count, i;

    pthread_mutex_lock(&lock);
    s = smoothed_speed();
    if (s) {
        count = find_peaks(s, curve_len, peaks, 2);
        if (count >= 1) {
            int sd[2];
            sd[0] = peaks[0];
            if (count == 2) {
                sd[1] = end_diastole(s, peaks[0], peaks[1]);
            } else {
                /* one beat only: the lowest speed after the peak, or before it at the trace end */
                int from = peaks[0] + 1 < curve_len ? peaks[0] + 1 : 0;
                int to = from == 0 ? peaks[0] : curve_len;
                sd[1] = from;
                for (i = from; i < to; i++)
                    if (s[i] <= s[sd[1]])
                        sd[1] = i;
            }
            result = to_java(env, sd, 2);
        }
        free(s);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/*
 * The lumen is the dark region (at most the Otsu threshold of the 3x3-smoothed patch) connected to
 * the gate point (or to the nearest dark pixel). Its principal axis gives the direction; the
 * centres of its first and last fifth along that axis are the start and end points.
 */
static int find_vessel(int w, int h, int cx, int cy)
{
    int total = w * h, hist[256] = {0};
    unsigned char *img = malloc(total), *mask = calloc(total, 1);
    int *stack = malloc(sizeof(int) * total);
    int x, y, i, threshold, lo = 255, hi = 0, seed = -1, top = 0, count = 0, ok = 0;
    double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0, theta, ux, uy, tmin = 1e30, tmax = -1e30;
    double lambda1, lambda2, root, ax = 0, ay = 0, bx = 0, by = 0;
    int na = 0, nb = 0;

    if (!img || !mask || !stack)
        goto done;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            int sum = 0, n = 0, dx, dy;
            for (dy = -1; dy <= 1; dy++)
                for (dx = -1; dx <= 1; dx++)
                    if (x + dx >= 0 && x + dx < w && y + dy >= 0 && y + dy < h) {
                        sum += roi[(y + dy) * w + x + dx];
                        n++;
                    }
            img[y * w + x] = (unsigned char) (sum / n);
            hist[img[y * w + x]]++;
            if (img[y * w + x] < lo)
                lo = img[y * w + x];
            if (img[y * w + x] > hi)
                hi = img[y * w + x];
        }
    if (hi - lo < 20)
        goto done;
    threshold = otsu(hist, total);

    if (img[cy * w + cx] <= threshold) {
        seed = cy * w + cx;
    } else {
        int radius = (w < h ? w : h) / 4, best = -1;
        for (y = cy - radius; y <= cy + radius; y++)
            for (x = cx - radius; x <= cx + radius; x++)
                if (x >= 0 && x < w && y >= 0 && y < h && img[y * w + x] <= threshold) {
                    int d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
                    if (best < 0 || d < best) {
                        best = d;
                        seed = y * w + x;
                    }
                }
    }
    if (seed < 0)
        goto done;

    mask[seed] = 1;
    stack[top++] = seed;
    while (top > 0) {
        int p = stack[--top], px = p % w, py = p / w;
        int next[4] = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
        count++;
        mx += px;
        my += py;
        for (i = 0; i < 4; i++)
            if (next[i] >= 0 && !mask[next[i]] && img[next[i]] <= threshold) {
                mask[next[i]] = 1;
                stack[top++] = next[i];
            }
    }
    if (count < 9 || count < total / 200 || count > total * 9 / 10)
        goto done;
    mx /= count;
    my /= count;
    for (i = 0; i < total; i++)
        if (mask[i]) {
            double dx = i % w - mx, dy = i / w - my;
            sxx += dx * dx;
            syy += dy * dy;
            sxy += dx * dy;
        }
    root = sqrt((sxx - syy) * (sxx - syy) + 4 * sxy * sxy);
    lambda1 = (sxx + syy + root) / 2;
    lambda2 = (sxx + syy - root) / 2;
    if (lambda1 < 1.5 * lambda2)
        goto done;
    theta = 0.5 * atan2(2 * sxy, sxx - syy);
    ux = cos(theta);
    uy = sin(theta);
    for (i = 0; i < total; i++)
        if (mask[i]) {
            double t = (i % w - mx) * ux + (i / w - my) * uy;
            if (t < tmin)
                tmin = t;
            if (t > tmax)
                tmax = t;
        }
    for (i = 0; i < total; i++)
        if (mask[i]) {
            double px = i % w, py = i / w, t = (px - mx) * ux + (py - my) * uy;
            if (t <= tmin + 0.2 * (tmax - tmin)) {
                ax += px;
                ay += py;
                na++;
            }
            if (t >= tmax - 0.2 * (tmax - tmin)) {
                bx += px;
                by += py;
                nb++;
            }
        }
    ax /= na;
    ay /= na;
    bx /= nb;
    by /= nb;
    /* the start is the left end (the upper one when the vessel is vertical) */
    if (bx < ax || (bx == ax && by < ay)) {
        double t = ax;
        ax = bx;
        bx = t;
        t = ay;
        ay = by;
        by = t;
    }
    start_x = (int) lround(ax);
    start_y = (int) lround(ay);
    end_x = (int) lround(bx);
    end_y = (int) lround(by);
    vessel_angle = atan2(bx - ax, by - ay);
    ok = 1;
done:
    free(img);
    free(mask);
    free(stack);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_mimero_pvus_1android_ndk_util_setROI(JNIEnv *env, jclass cls, jbyteArray px, jint w, jint h, jint cx, jint cy)
{
    int found = 0;

    if (px == NULL || w < 3 || h < 3 || (*env)->GetArrayLength(env, px) < w * h)
        return JNI_FALSE;
    if (cx < 0)
        cx = 0;
    if (cx > w - 1)
        cx = w - 1;
    if (cy < 0)
        cy = 0;
    if (cy > h - 1)
        cy = h - 1;

    pthread_mutex_lock(&lock);
    free(roi);
    roi = malloc(w * h);
    if (roi) {
        (*env)->GetByteArrayRegion(env, px, 0, w * h, (jbyte *) roi);
        found = find_vessel(w, h, cx, cy);
    }
    pthread_mutex_unlock(&lock);
    return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_mimero_pvus_1android_ndk_util_dealloc(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    free(roi);
    roi = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_mimero_pvus_1android_ndk_util_getStartCenterX(JNIEnv *env, jclass cls)
{
    return start_x;
}

JNIEXPORT jint JNICALL
Java_com_mimero_pvus_1android_ndk_util_getStartCenterY(JNIEnv *env, jclass cls)
{
    return start_y;
}

JNIEXPORT jint JNICALL
Java_com_mimero_pvus_1android_ndk_util_getEndCenterX(JNIEnv *env, jclass cls)
{
    return end_x;
}

JNIEXPORT jint JNICALL
Java_com_mimero_pvus_1android_ndk_util_getEndCenterY(JNIEnv *env, jclass cls)
{
    return end_y;
}

JNIEXPORT jdouble JNICALL
Java_com_mimero_pvus_1android_ndk_util_getAngle(JNIEnv *env, jclass cls)
{
    return vessel_angle;
}
