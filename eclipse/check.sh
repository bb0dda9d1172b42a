#!/usr/bin/env bash
# Checks that eclipse/run.sh starts Eclipse with a plug-in:  eclipse/check.sh [plug-in id] [log text]
# Starts Eclipse on a fresh workspace (under its own Xvfb unless DISPLAY is set), waits for the workbench
# window, checks over the OSGi console that the plug-in (default com.solrotor.eclipse) resolved and starts
# (the compatibility layer runs its startup(); the bundle turns ACTIVE), waits for the log text when one is
# given, takes a screenshot (eclipse/target/check-screen.xwd), then closes Eclipse through the console.
# Settings (environment): those of run.sh, and CHECK_TIMEOUT (seconds, 300).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
id=${1:-com.solrotor.eclipse}
text=${2:-}
port=${ECLIPSE_CONSOLE_PORT:-19191}
disp=${DISPLAY:-${ECLIPSE_DISPLAY:-:91}}
deadline=$((SECONDS + ${CHECK_TIMEOUT:-300}))

# xwininfo finds the window, xwd takes the screenshot.
need=""
for p in x11-utils x11-apps; do
  dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq $need >/dev/null
fi

if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
  echo "check.sh: port $port is in use (set ECLIPSE_CONSOLE_PORT)" >&2; exit 1
fi
ws=$here/target/check-workspace
out=$here/target/check.out
rm -rf "$ws"
mkdir -p "$here/target"
setsid "$here/run.sh" "$ws" >"$out" 2>&1 &
pid=$!
trap 'kill -- -$pid 2>/dev/null || true' EXIT

fail() { echo "check.sh: FAIL: $*" >&2; tail -40 "$out" >&2; exit 1; }
# Polls a condition until it holds; fails when the time is up or Eclipse has ended.
waitfor() {
  until eval "$1"; do
    [ $SECONDS -lt $deadline ] || fail "timed out waiting for $2"
    kill -0 $pid 2>/dev/null || fail "Eclipse ended while waiting for $2"
    sleep 0.5
  done
}
# Sends one console command and prints its answer (up to the next "osgi>" prompt).
console() {
  [ -z "$1" ] || printf '%s\n' "$1" >&3
  local reply="" part
  while IFS= read -r -d '>' -t 60 part <&3; do
    reply+="$part>"
    [[ $reply == *osgi\> ]] && break
  done
  printf '%s\n' "${reply%osgi>}"
}
state() { console ss | awk -v id="$id" 'index($3, id "_") == 1 { print $1, $2 }'; }

waitfor '{ exec 3<>"/dev/tcp/127.0.0.1/$port"; } 2>/dev/null' "the OSGi console on port $port"
console "" >/dev/null
waitfor 'DISPLAY=$disp xwininfo -root -tree 2>/dev/null | grep -q "\"Eclipse"' "the workbench window"
echo "check.sh: workbench window is up on $disp"

read -r num st <<<"$(state)" || true
[ -n "${num:-}" ] || fail "plug-in $id is not installed"
[ "$st" != INSTALLED ] || fail "plug-in $id did not resolve: $(console "diag $num")"
echo "check.sh: $id is bundle $num, $st"
if [ "$st" != ACTIVE ]; then
  answer=$(console "start $num")
  [ "$(state)" = "$num ACTIVE" ] || fail "plug-in $id did not start: $answer"
fi
echo "check.sh: $id is ACTIVE (its startup() ran)"
if [ -n "$text" ]; then
  waitfor 'grep -qF -- "$text" "$out"' "the log text: $text"
  echo "check.sh: log says: $text"
fi
xwd -root -display "$disp" -out "$here/target/check-screen.xwd"
echo "check.sh: screenshot in $here/target/check-screen.xwd"

printf 'close\n' >&3
while kill -0 $pid 2>/dev/null; do
  [ $SECONDS -lt $deadline ] || fail "timed out waiting for Eclipse to close"
  sleep 0.5
done
rc=0; wait $pid || rc=$?
[ $rc = 0 ] || fail "Eclipse ended with exit code $rc"
grep -A1 "^!ENTRY $id 4" "$ws/.metadata/.log" >&2 || true
echo "check.sh: OK, Eclipse closed through the console"
