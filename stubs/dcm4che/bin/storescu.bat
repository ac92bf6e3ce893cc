#!/usr/bin/env bash
# Stand-in for dcm4che's storescu.bat (not dcm4che). JalsaLia_UpLoader runs it as
#   storescu.bat -c AE@host:port "<series folder>"
# It hands on to Debian dcmtk's storescu, sending the folder to the PACS stand-in on this machine
# (127.0.0.1 at the given port), and prints the dcm4che-style lines that JalsaLia_UpLoader reads.
target=$2
port=${target##*:}
dir="${*:3}"
dir=${dir//\"/}
storescu -v -aec "${target%%@*}" +sd 127.0.0.1 "$port" "$dir" 2>&1 | while IFS= read -r line; do
	echo "$line"
	case $line in
	*"Association Accepted"*) echo "INFO  - Established connection Socket[addr=/127.0.0.1,port=$port]" ;;
	*"Sending Store Request"*) echo "DEBUG - Command: C-STORE-RQ" ;;
	*"Store Response (Success)"*) echo "DEBUG - Command: C-STORE-RSP" ;;
	*"Store Response"* | *"Store Failed"*) echo "errorComment: $line" ;;
	esac
done
