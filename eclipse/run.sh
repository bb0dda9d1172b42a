#!/usr/bin/env bash
# Starts Eclipse 3.3 with the SolroTor plug-in:  eclipse/run.sh [workspace] [more Eclipse arguments]
# Fetches the pinned bundles of eclipse/pom.xml from Maven Central, lays them out as an install under
# eclipse/target/eclipse (plugins/<symbolic-name>_<version>.jar, configuration/config.ini), installs the
# IDE application stand-in (stubs/ide-application), the file system natives stand-in (stubs/filesystem-natives,
# compiled with gcc) and the plug-in folder the build made
# (001_eclipse/target/com.solrotor.eclipse_*), then starts Eclipse with the OSGi console on a port
# (type `close` there, e.g. `echo close | nc 127.0.0.1 19191`, to shut it down cleanly).
# Settings (environment): ECLIPSE_CONSOLE_PORT (19191), ECLIPSE_DISPLAY (:91, the Xvfb display started
# when DISPLAY is not set), SOLROTOR_PLUGINS (plug-in folders or jars to install instead of the build's),
# JAVA (java).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
ws=$(realpath -m "${1:-$here/target/workspace}")
[ $# -gt 0 ] && shift
port=${ECLIPSE_CONSOLE_PORT:-19191}
home=$here/target/eclipse

# Debian packages: the X server and the libraries SWT 3.3 (GTK2) loads.
need=""
for p in xvfb libgtk2.0-0 libxtst6; do
  dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
command -v gcc >/dev/null || need="$need build-essential"
if [ -n "$need" ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq $need >/dev/null
fi

# The host's bundles, pinned in eclipse/pom.xml.
jars=$here/target/jars
if [ ! -f "$jars/.done" ] || [ "$here/pom.xml" -nt "$jars/.done" ]; then
  rm -rf "$jars"
  mvn -B -q -f "$here/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -DoutputDirectory="$jars" -Dmdep.prependGroupId=true
  touch "$jars/.done"
fi
standin=$(ls "$root"/stubs/ide-application/target/ide-application-*.jar 2>/dev/null | head -1 || true)
if [ -z "$standin" ]; then
  (cd "$root" && mvn -B -q package -pl stubs/ide-application)
  standin=$(ls "$root"/stubs/ide-application/target/ide-application-*.jar | head -1)
fi

# One header of a manifest (continuation lines joined), without its attributes.
header() { tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g' | sed -n "s/^$1: *\([^;]*\).*/\1/p" | tr -d ' '; }

rm -rf "$home"
mkdir -p "$home/plugins" "$home/configuration"
bundles=()
for j in "$jars"/*.jar "$standin"; do
  name=$(unzip -p "$j" META-INF/MANIFEST.MF | header Bundle-SymbolicName)
  version=$(unzip -p "$j" META-INF/MANIFEST.MF | header Bundle-Version)
  cp "$j" "$home/plugins/${name}_${version}.jar"
  [ "$name" = org.eclipse.osgi ] && osgi=$home/plugins/${name}_${version}.jar || bundles+=("$name")
done

# The natives fragment of org.eclipse.core.filesystem (read-only and executable flags), built from its stand-in.
natives=$root/stubs/filesystem-natives
frag=$home/plugins/org.eclipse.core.filesystem.linux.x86_64_$(header Bundle-Version < "$natives/META-INF/MANIFEST.MF")
mkdir -p "$frag/os/linux/x86_64" && cp -r "$natives/META-INF" "$frag/"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$frag/os/linux/x86_64/liblocalfile_1_0_0.so" "$natives/localfile.c"
bundles+=(org.eclipse.core.filesystem.linux.x86_64)

# The plug-in folders (plugin.xml-only ones are converted by the framework).
plugins=${SOLROTOR_PLUGINS:-$(ls -d "$root"/001_eclipse/target/com.solrotor.eclipse_* 2>/dev/null || true)}
[ -n "$plugins" ] || echo "run.sh: no plug-in folder 001_eclipse/target/com.solrotor.eclipse_* (build it first); starting the bare host" >&2
for p in $plugins; do
  if [ -f "$p/META-INF/MANIFEST.MF" ] || [ -f "$p" ]; then
    mf=$( [ -d "$p" ] && cat "$p/META-INF/MANIFEST.MF" || unzip -p "$p" META-INF/MANIFEST.MF )
    name=$(header Bundle-SymbolicName <<<"$mf"); version=$(header Bundle-Version <<<"$mf")
  else
    tag=$(tr '\n\r\t' '   ' < "$p/plugin.xml" | grep -o '<plugin [^>]*>' | head -1)
    name=$(sed -n 's/.* id *= *"\([^"]*\)".*/\1/p' <<<"$tag"); version=$(sed -n 's/.* version *= *"\([^"]*\)".*/\1/p' <<<"$tag")
  fi
  if [ -d "$p" ]; then cp -r "$p" "$home/plugins/${name}_${version}"; else cp "$p" "$home/plugins/${name}_${version}.jar"; fi
  bundles+=("$name")
done

unzip -p "$osgi" JavaSE-1.6.profile > "$home/configuration/JavaSE-1.6.profile"
list="org.eclipse.equinox.common@2:start, org.eclipse.core.runtime@start"
for b in "${bundles[@]}"; do
  case "$b" in org.eclipse.equinox.common|org.eclipse.core.runtime) ;; *) list="$list, $b" ;; esac
done
cat > "$home/configuration/config.ini" <<EOF
osgi.framework=file:$osgi
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.ws=gtk
osgi.os=linux
osgi.arch=x86_64
osgi.java.profile=file:$home/configuration/JavaSE-1.6.profile
EOF

# A display: the one given, else an own Xvfb.
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=${ECLIPSE_DISPLAY:-:91}
  if [ ! -S "/tmp/.X11-unix/X${DISPLAY#:}" ]; then
    Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >"$here/target/xvfb.log" 2>&1 &
    xvfb=$!
    trap 'kill $xvfb 2>/dev/null; wait $xvfb 2>/dev/null || true' EXIT
    until [ -S "/tmp/.X11-unix/X${DISPLAY#:}" ]; do
      kill -0 $xvfb 2>/dev/null || { cat "$here/target/xvfb.log" >&2; exit 1; }
      sleep 0.1
    done
  fi
fi

# GTK 2 looks for printers when an editor opens and hangs without a print server: keep to lpr.
if [ -z "${GTK2_RC_FILES:-}" ]; then
  echo 'gtk-print-backends = "lpr"' > "$home/gtkrc"
  export GTK2_RC_FILES=$home/gtkrc
fi

mkdir -p "$ws"
echo "run.sh: Eclipse on workspace $ws, display $DISPLAY, OSGi console on port $port" >&2
"${JAVA:-java}" -Dosgi.compatibility.bootdelegation=true -jar "$osgi" -configuration "$home/configuration" -data "$ws" -consoleLog -console "$port" "$@"
