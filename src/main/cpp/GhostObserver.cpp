// libGhostObserver: the app's native side. Keeps the current ghost and the phone's heading and tilt,
// lays the ghost's template into each grey preview frame, and speaks text to a WAV through flite.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <flite/flite.h>
#include <algorithm>
#include <cmath>
#include <mutex>
#include <string>
#include <vector>

extern "C" {
cst_voice *register_cmu_us_awb(const char *voxdir);
cst_voice *register_cmu_us_slt(const char *voxdir);
}

#define GO(name) Java_com_jalsalio_lloyd_ghostobserver_activity_GhostObserver_##name
#define CAMERA(name) Java_com_jalsalio_lloyd_ghostobserver_manager_ManagerCamera_##name
#define SENSOR(name) Java_com_jalsalio_lloyd_ghostobserver_manager_ManagerSensor_##name
#define SOUND(name) Java_com_jalsalio_lloyd_ghostobserver_manager_ManagerSound_##name

namespace {

const double kHalfView = 30.0 * M_PI / 180.0;  // the camera sees ±30° around the heading
const double kFadeMs = 3000.0;                 // fade in after birth, fade out before death

// Ghost, phone and templates: set from the main, sensor and loader threads, read per frame.
std::mutex stateMutex;
struct {
    bool alive = false;
    double angle = 0, distance = 0, born = 0, death = 0, now = 0;
    int gender = 0, voice = 0;
} ghost;
double tiltZ = 0, headingDeg = 0;
const size_t kTemplateCount[3] = {7, 7, 4};  // man, woman, other
std::vector<cv::Mat> templates[3];
size_t nextTemplate[3] = {0, 0, 0};

void addTemplate(int gender, jlong addr) {
    std::lock_guard<std::mutex> lock(stateMutex);
    cv::Mat copy = ((cv::Mat *)addr)->clone();
    std::vector<cv::Mat> &list = templates[gender];
    size_t &next = nextTemplate[gender];
    if (list.size() < kTemplateCount[gender]) list.push_back(copy);
    else list[next] = copy;  // loaded again: refill from index 0
    next = (next + 1) % kTemplateCount[gender];
}

// Wraps to (-pi, pi].
double wrapAngle(double a) {
    double r = std::remainder(a, 2 * M_PI);
    return r <= -M_PI ? r + 2 * M_PI : r;
}

// Blends the grey template into the frame, dark template pixels transparent, with overall opacity alpha.
void drawGhost(cv::Mat &frame, const cv::Mat &tpl, double relative, double alpha) {
    int size = std::max(1, (int)(std::min(frame.cols, frame.rows) * 2.4 / std::max(ghost.distance, 1.0)));
    int cx = (int)(frame.cols / 2.0 * (1 - relative / kHalfView));  // positive relative = left
    int cy = (int)(frame.rows / 2.0 * (1 - tiltZ));
    cv::Rect where(cx - size / 2, cy - size / 2, size, size);
    cv::Rect visible = where & cv::Rect(0, 0, frame.cols, frame.rows);
    if (visible.empty()) return;
    cv::Mat scaled;
    cv::resize(tpl, scaled, cv::Size(size, size));
    for (int y = visible.y; y < visible.y + visible.height; y++) {
        uchar *out = frame.ptr<uchar>(y);
        const uchar *in = scaled.ptr<uchar>(y - where.y);
        for (int x = visible.x; x < visible.x + visible.width; x++) {
            double g = in[x - where.x], a = alpha * g / 255.0;
            out[x] = cv::saturate_cast<uchar>(out[x] * (1 - a) + g * a);
        }
    }
}

// The voice: flite is not thread-safe and synthesis is slow, so it has its own lock; the settings have
// another, so that the main thread never waits for a synthesis.
std::mutex voiceMutex, settingsMutex;
cst_voice *awb = nullptr, *slt = nullptr, *voice = nullptr;
std::string wavPath;
double pitch = 0, variance = 0, speed = 0;

// Sets a voice feature, or removes it for 0 so the voice's own value applies again.
void setFeature(cst_voice *v, const char *name, double value) {
    if (value > 0) flite_feat_set_float(v->features, name, value);
    else flite_feat_remove(v->features, name);
}

}  // namespace

extern "C" {

// GhostObserver: the current ghost.
JNIEXPORT void JNICALL GO(setAngleGhost)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.angle = v;
}
JNIEXPORT void JNICALL GO(setDistanceGhost)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.distance = v;
}
JNIEXPORT void JNICALL GO(setTypeGhost)(JNIEnv *, jobject, jint gender, jint voiceIndex) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.gender = gender; ghost.voice = voiceIndex;
}
JNIEXPORT void JNICALL GO(setBornDate)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.born = v;
}
JNIEXPORT void JNICALL GO(setDeathDate)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.death = v;
}
JNIEXPORT void JNICALL GO(setCurrentTime)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.now = v;
}
JNIEXPORT void JNICALL GO(ghostIsCreate)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.alive = true;
}
JNIEXPORT void JNICALL GO(ghostIsDead)(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> lock(stateMutex); ghost.alive = false;
}

// ManagerSensor: tilt (about ±1 per axis; only Z, the camera's pitch, moves the ghost up and down)
// and heading (degrees, clockwise azimuth).
JNIEXPORT void JNICALL SENSOR(setCurrentGyroX)(JNIEnv *, jobject, jdouble) {}
JNIEXPORT void JNICALL SENSOR(setCurrentGyroY)(JNIEnv *, jobject, jdouble) {}
JNIEXPORT void JNICALL SENSOR(setCurrentGyroZ)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); tiltZ = v;
}
JNIEXPORT void JNICALL SENSOR(setCurrentMagneto)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(stateMutex); headingDeg = v;
}

// ManagerCamera: templates and frames.
JNIEXPORT void JNICALL CAMERA(setMatGhostMan)(JNIEnv *, jobject, jlong addr) { addTemplate(0, addr); }
JNIEXPORT void JNICALL CAMERA(setMatGhostWoman)(JNIEnv *, jobject, jlong addr) { addTemplate(1, addr); }
JNIEXPORT void JNICALL CAMERA(setMatGhostOther)(JNIEnv *, jobject, jlong addr) { addTemplate(2, addr); }

// Returns {distance, bearing relative to the heading (rad, positive = left), 1 if in view};
// zeros when no ghost lives. A ghost in view is blended into the frame.
JNIEXPORT jdoubleArray JNICALL CAMERA(ImageProcessing)(JNIEnv *env, jobject, jint, jint, jlong addrGray) {
    double result[3] = {0, 0, 0};
    {
        std::lock_guard<std::mutex> lock(stateMutex);
        if (ghost.alive) {
            double relative = wrapAngle(headingDeg * M_PI / 180.0 - ghost.angle);
            bool inView = std::fabs(relative) <= kHalfView + 1e-9;  // ±30° itself counts, despite rounding
            result[0] = ghost.distance; result[1] = relative; result[2] = inView ? 1 : 0;
            double alpha = std::clamp((ghost.now - ghost.born) / kFadeMs, 0.0, 1.0)
                         * std::clamp((ghost.death - ghost.now) / kFadeMs, 0.0, 1.0);
            cv::Mat &frame = *(cv::Mat *)addrGray;
            const std::vector<cv::Mat> &list = templates[std::clamp(ghost.gender, 0, 2)];
            if (inView && alpha > 0 && ghost.voice >= 0 && ghost.voice < (int)list.size()
                && frame.type() == CV_8UC1 && list[ghost.voice].type() == CV_8UC1)
                drawGhost(frame, list[ghost.voice], relative, alpha);
        }
    }
    jdoubleArray array = env->NewDoubleArray(3);
    env->SetDoubleArrayRegion(array, 0, 3, result);
    return array;
}

// ManagerSound: flite voices.
JNIEXPORT void JNICALL SOUND(initFliteTTS)(JNIEnv *env, jobject, jstring path) {
    std::lock_guard<std::mutex> lock(voiceMutex);
    std::lock_guard<std::mutex> settings(settingsMutex);
    if (!awb) {
        flite_init();
        voice = awb = register_cmu_us_awb(nullptr);
        slt = register_cmu_us_slt(nullptr);
    }
    const char *s = env->GetStringUTFChars(path, nullptr);
    wavPath = s;
    env->ReleaseStringUTFChars(path, s);
}
JNIEXPORT void JNICALL SOUND(setVoice)(JNIEnv *env, jobject, jstring name) {
    const char *s = env->GetStringUTFChars(name, nullptr);
    std::lock_guard<std::mutex> lock(settingsMutex);
    voice = std::string(s) == "cmu_us_slt" ? slt : awb;
    env->ReleaseStringUTFChars(name, s);
}
JNIEXPORT void JNICALL SOUND(setPitch)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(settingsMutex); pitch = v;
}
JNIEXPORT void JNICALL SOUND(setVariance)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(settingsMutex); variance = v;
}
JNIEXPORT void JNICALL SOUND(setSpeed)(JNIEnv *, jobject, jdouble v) {
    std::lock_guard<std::mutex> lock(settingsMutex); speed = v;
}
// Writes the text, spoken with the current voice and settings (0 = the voice's own), to the WAV path.
JNIEXPORT void JNICALL SOUND(createWavWithTextSpeak)(JNIEnv *env, jobject, jstring text) {
    std::lock_guard<std::mutex> lock(voiceMutex);
    std::unique_lock<std::mutex> settings(settingsMutex);
    cst_voice *v = voice;
    double p = pitch, var = variance, sp = speed;
    std::string path = wavPath;
    settings.unlock();
    if (!v) return;
    setFeature(v, "int_f0_target_mean", p);
    setFeature(v, "int_f0_target_stddev", var);
    setFeature(v, "duration_stretch", sp);
    const char *s = env->GetStringUTFChars(text, nullptr);
    flite_text_to_speech(s, v, path.c_str());
    env->ReleaseStringUTFChars(text, s);
}

}  // extern "C"
