#!/bin/sh
# Stand-in for the screen and sound card this machine lacks: Xvfb, and a PulseAudio null sink "rec"
# whose monitor is the default capture source, so the line-in records what is played into it
# (paplay some.wav). Starts them when not up, waits for both, then runs the given command.
export DISPLAY=${DISPLAY:-:99}
N=${DISPLAY#*:}
X=/tmp/.X11-unix/X$N
# A socket left by a killed Xvfb does not count: only the live process named in its lock file.
kill -0 $(cat /tmp/.X$N-lock 2>/dev/null) 2>/dev/null || { rm -f $X; Xvfb $DISPLAY -screen 0 1024x768x24 >/dev/null 2>&1 & }
pactl info >/dev/null 2>&1 || pulseaudio -D --exit-idle-time=-1 -n --load="module-null-sink sink_name=rec" --load=module-native-protocol-unix 2>/dev/null
until [ -e $X ] && pactl info >/dev/null 2>&1; do sleep 0.2; done
exec "$@"
