#!/usr/bin/env bash
# Enables a profiler for a service: writes "<service name>=<profiler name>" to $TOP/etc/profiler.properties,
# which the profiler console page reads. TOP defaults to the directory above bin/. It may be run or sourced
# (". $TOP/bin/wpcprof.sh ...", as the page prints it).
#   wpcprof.sh --enable --serviceType=T --profilerName=P [--serviceName=N]
# T: admin, event, queuemanager (or queuemgr), scheduler, workflow or appsvr. P: yourkit or jprofiler.
# N: the service's name; it is given the prefix "T_" when it lacks it. Default: T_<host name>.

wpcprof_enable() {
  local top="${TOP:-$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)}"
  local enable="" type="" profiler="" name="" arg
  for arg in "$@"; do
    case "$arg" in
      --enable) enable=1 ;;
      --serviceType=*) type="${arg#*=}" ;;
      --profilerName=*) profiler="$(echo "${arg#*=}" | tr '[:upper:]' '[:lower:]')" ;;
      --serviceName=*) name="${arg#*=}" ;;
      *) echo "wpcprof.sh: unknown argument $arg" >&2; enable="" ; break ;;
    esac
  done
  # the page prints queuemgr for its queuemanager tab
  [ "$type" = queuemgr ] && type=queuemanager
  case "$type" in admin|event|queuemanager|scheduler|workflow|appsvr) ;; *) enable="" ;; esac
  case "$profiler" in yourkit|jprofiler) ;; *) enable="" ;; esac
  [ -n "$name" ] || name="$(uname -n | cut -d. -f1)"
  case "$name" in "${type}_"*) ;; *) name="${type}_$name" ;; esac
  if [ -z "$enable" ] || ! [[ "$name" =~ ^[A-Za-z0-9_.-]+$ ]]; then
    echo "usage: wpcprof.sh --enable --serviceType=admin|event|queuemanager|scheduler|workflow|appsvr" \
      "--profilerName=yourkit|jprofiler [--serviceName=<letters, digits, _ . ->]" >&2
    return 2
  fi
  local file="$top/etc/profiler.properties"
  mkdir -p "$top/etc" || return 1
  { [ -f "$file" ] && awk -F= -v n="$name" '$1 != n' "$file"; echo "$name=$profiler"; } > "$file.new" \
    && mv "$file.new" "$file" || return 1
  echo "Profiling enabled for service $name with $profiler ($file)."
}

wpcprof_enable "$@"
wpcprof_rc=$?
unset -f wpcprof_enable
# return when sourced, exit when run
return $wpcprof_rc 2>/dev/null || exit $wpcprof_rc
