// Stand-in for the hosted Parse service's per-app "client push" setting (switched on), which Parse
// Server does not have: mounted on the push route alone, it lets a push sent with this app's id and
// client key through as the app's own master-key request. Every other route and check stays as it is.
module.exports = ({ appId, clientKey, masterKey }) => (req, res, next) => {
    if (req.get('X-Parse-Application-Id') === appId && req.get('X-Parse-Client-Key') === clientKey) {
        req.headers['x-parse-master-key'] = masterKey;
    }
    next();
};
