#!/bin/sh
# Backend stand-in: a quick check with curl of the main flows (sign-in, profile, friends, posts, cart and order, chat, lessons).
# Usage: stubs/server/smoke.sh [port]  (starts the stand-in itself and stops it at the end)
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-18081}
B=http://127.0.0.1:$port
sh "$here/run.sh" "$port" > "${TMPDIR:-/tmp}/standin-smoke.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
i=0; until curl -s "$B/api/language" > /dev/null; do i=$((i+1)); [ $i -gt 60 ] && { echo "stand-in did not start"; exit 1; }; sleep 0.5; done
fail=0
check() { if echo "$2" | grep -q -- "$3"; then echo "ok   $1"; else echo "FAIL $1: $2" | cut -c1-300; fail=1; fi; }
J="Content-Type: application/json"
tok() { sed -n 's/.*"access_token":"\([^"]*\)".*/\1/p'; }

check "code sent"        "$(curl -s "$B/oauth/v2/token?phone_number=9001112233&phone_id=d1&country_code=+7&country_id=1")" '"code sent"'
check "wrong code"       "$(curl -s "$B/oauth/v2/token?phone_number=9001112233&phone_id=d1&country_code=+7&country_id=1&validation_code=0000")" '"code":403'
code=$(curl -s "$B/api/_dev/outbox?to=%2B79001112233" | sed -n 's/.*"code":"\([0-9]*\)".*/\1/p')
T=$(curl -s "$B/oauth/v2/token?phone_number=9001112233&phone_id=d1&country_code=+7&country_id=1&validation_code=$code" | tok)
check "token for code"   "$T" '[0-9a-f]'
A="Authorization: Bearer $T"
check "profile update"   "$(curl -s -X PUT -H "$A" -H "$J" -d '{"user":{"name":"Ivan","surname":"Smoke","city":1}}' "$B/api/users")" '"name":"Ivan"'
check "profile read"     "$(curl -s -H "$A" "$B/api/users")" '"guarantor_code":"M100001"'
T2=$(curl -s "$B/oauth/v2/token?email=buyer%40example.org&password=secret&phone=&phone_id=d2" | tok)
A2="Authorization: Bearer $T2"
check "friend request"   "$(curl -s -X POST -H "$A" -H "$J" -d '{"id":2}' "$B/api/friends/request")" '"is_friend_request":true'
me=$(curl -s -H "$A" "$B/api/users" | sed -n 's/^{"id":\([0-9]*\).*/\1/p')
check "request accepted" "$(curl -s -X PUT -H "$A2" "$B/api/friends/request/confirm/$me")" '"is_friend":true'
A1="Authorization: Bearer $(curl -s "$B/oauth/v2/token?email=owner%40example.org&password=secret&phone=&phone_id=d3" | tok)"
post=$(curl -s -X POST -H "$A1" -H "$J" -d '{"posts":{"title":"Smoke post","text":"hi","community":1,"type":1,"isPublished":true}}' "$B/api/community/post/add" | sed -n 's/^{"id":\([0-9]*\).*/\1/p')
check "post listed"      "$(curl -s -H "$A2" "$B/api/community/posts?offset=0&limit=15")" '"Smoke post"'
check "like counts"      "$(curl -s -H "$A2" "$B/api/community/like/$post")" '"like_count":1'
check "cart"             "$(curl -s -X POST -H "$A" -H "$J" -d '{"goods":1,"quantity":2}' "$B/api/market/2/basket")" '"total":180.0'
check "order placed"     "$(curl -s -X POST -H "$A" -H "$J" -d '{"products":[{"goods":1,"quantity":2}],"delivery_method":1,"random_id":"s1"}' "$B/api/market/2/orders")" '"amount":180.0'
check "order listed"     "$(curl -s -H "$A" "$B/api/market/2/orders?statuses=2,100&offset=0&limit=10")" '"random_id":"s1"'
check "message sent"     "$(curl -s -X POST -H "$A" -H "$J" -d '{"to_user_id":2,"text":"Smoke hello","random_id":"m1"}' "$B/api/sim/message/user")" '"Smoke hello"'
check "message received" "$(curl -s -H "$A2" "$B/api/sim/message/user/$me/history?version=v2")" '"Smoke hello"'
check "test half"        "$(curl -s -X POST -H "$A" -H "$J" -d '{"questionList":[{"id":1,"answerIds":[1]}]}' "$B/api/lessons/1/test")" '"isFinished":false'
check "test checked"     "$(curl -s -X POST -H "$A" -H "$J" -d '{"questionList":[{"id":1,"answerIds":[1]},{"id":2,"answerIds":[3]}]}' "$B/api/lessons/1/test")" '"isPassed":true'
check "rating ranked"    "$(curl -s -H "$A" "$B/api/users/rating")" '"place":1'
exit $fail
